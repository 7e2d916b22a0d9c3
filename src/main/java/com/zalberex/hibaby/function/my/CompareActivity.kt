package com.zalberex.hibaby.function.my

import android.os.Bundle
import android.view.View
import android.widget.Button

import com.zalberex.hibaby.R
import com.zalberex.hibaby.common.BaseActivity

/**
 * The fetal heart-rate reference table, shown as an image (mipmap compare_table in the layout).
 */
class CompareActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_compare)

        findViewById<Button>(R.id.nav_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
    }
}
