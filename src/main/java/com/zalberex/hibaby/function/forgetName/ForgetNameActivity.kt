package com.zalberex.hibaby.function.forgetName

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.zalberex.hibaby.R
import com.zalberex.hibaby.common.BaseActivity
import com.zalberex.hibaby.utils.Constants

/**
 * Opened from the forgot-password screen: a forgotten account name is recovered through the
 * service line, which this screen shows.
 */
class ForgetNameActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget_name)

        findViewById<TextView>(R.id.forgetNameTel).text = Constants.SERVICE_TEL

        findViewById<Button>(R.id.nav_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
    }
}
