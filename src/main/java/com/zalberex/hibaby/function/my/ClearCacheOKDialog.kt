/*
 * A centered dialog showing an icon and a tip text, which autoShow closes two seconds after
 * showing it. The constructor inflates the layout, fills the tip and icon views and centers the
 * window; show then reapplies the window's own width and height after the dialog is displayed.
 */
package com.zalberex.hibaby.function.my

import android.app.Dialog
import android.content.Context
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.zalberex.hibaby.R

class ClearCacheOKDialog(context: Context, src: Int, tips: String) : Dialog(context, R.style.DialogTheme) {
    init {
        val contentView = View.inflate(context, R.layout.layout_clear_cache_finish, null)
        val tipTextView = contentView.findViewById<TextView>(R.id.tip)
        tipTextView!!.text = tips
        val iconImageView = contentView.findViewById<ImageView>(R.id.icon)
        iconImageView!!.setImageResource(src)
        this.addContentView(contentView, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        val window = this.window
        if (window != null) {
            val layoutParams = window.attributes
            layoutParams.gravity = Gravity.CENTER
            window.attributes = layoutParams
        } else {
            // With no window the dialog cannot be centered, so construction fails with a
            // NullPointerException.
            throw NullPointerException()
        }
    }

    override fun show() {
        super.show()
        val displayMetrics = DisplayMetrics()
        val window = window
        val windowManager = window.windowManager
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val width = window.attributes.width
        window.setLayout(width, window.attributes.height)
    }

    fun autoShow() {
        show()
        val tipTextView = findViewById<TextView>(R.id.tip)
        // The dismiss is posted on the tip view, so it runs on that view's UI thread 2000 ms after
        // showing.
        tipTextView.postDelayed({ dismiss() }, 2000)
    }

}
