/*
 * A centred dialog that shows one notice image with a close button. The content view is added in
 * init, so setNoticeImg and the button lookups can find their views straight after construction.
 * Tapping either the image or the close button dismisses the dialog, and an image tap then calls
 * the listener it was given. show() stretches the window to the full screen width.
 */
package com.zalberex.hibaby.function.my.activity

import android.app.Dialog
import android.content.Context
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.zalberex.hibaby.R

class NoticeDialog(context: Context) : Dialog(context, R.style.DialogTheme) {
    init {
        val dialogView = View.inflate(context, R.layout.alert_activity, null)// 得到加载view
        val layout = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)
        // Must come before the findViewById calls below and in setNoticeImg; without it they would
        // find nothing.
        addContentView(dialogView, layout)

        val w = window
        val lp = w!!.attributes
        lp.gravity = Gravity.CENTER
        w.attributes = lp

        // Hooks the close button to dismiss as soon as the dialog is built.
        setNegativeBtnListener(null)
    }

    /**
     * Glide loads img into mainImg asynchronously, so the image may appear after the dialog is
     * shown.
     */
    fun setNoticeImg(img: String,listener: View.OnClickListener) {

        Glide.with(getContext())
            .load(img)
            .into(findViewById<ImageView>(R.id.mainImg))

        findViewById<ImageView>(R.id.mainImg).setOnClickListener(object : View.OnClickListener {
            override  fun onClick(v: View?) {

                // Dismisses first, so the dialog is already closed when the listener starts its
                // activity.
                this@NoticeDialog.dismiss()
                 listener.onClick(v)
            }
        })
    }

    fun setNegativeBtnListener(listener: View.OnClickListener?) {
        findViewById<Button>(R.id.negativeBtn).setOnClickListener(object : View.OnClickListener {
            override  fun onClick(v: View?) {

                this@NoticeDialog.dismiss()
            }
        })
    }



    /** 自定义AlertDialog注意要手动获取窗口宽度  在设置大小*/
    override fun show() {
        //设置窗口宽度
        super.show()

        // Runs after super.show(). If the window, its manager or its display is null, the metrics
        // stay at zero and the width set below becomes 0.
        val d = DisplayMetrics()
        val w = window
        if (w != null) {
            val wm = w.windowManager
            if (wm != null) {
                val wd = wm.defaultDisplay
                if (wd != null) {
                    wd.getMetrics(d)
                }
            }
        }

        window?.let {
            // Keeps the window's current height, so only the width changes.
            var h = it.attributes?.height
            if (h != null) {
                window?.setLayout(d.widthPixels, h)
            }
        }
    }



}
