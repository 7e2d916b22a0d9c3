/*
 * open puts the image address in the intent under EXTRA_URL and starts this activity; onCreate
 * hides the status bar and any action bar, then Glide loads that address into the one image view.
 */
package com.zalberex.hibaby.common.function.preview

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.zalberex.hibaby.R
import com.zalberex.hibaby.common.BaseActivity

/**
 * 全屏显示图片, 点击图片或返回键关闭
 */
class ImagePreviewActivity : BaseActivity() {

    companion object {
        private const val EXTRA_URL = "url"

        /**
         * @param url 图片地址, 本地文件写作 "file://" + 路径
         */
        fun open(context: Context, url: String) {
            val intent = Intent(context, ImagePreviewActivity::class.java)
            intent.putExtra(EXTRA_URL, url)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        supportActionBar?.hide()
        setContentView(R.layout.activity_image_preview)

        val imageView = findViewById<ImageView>(R.id.previewImage)
        Glide.with(this).load(intent.getStringExtra(EXTRA_URL)).into(imageView)
        imageView.setOnClickListener {
            finish()
        }
    }
}
