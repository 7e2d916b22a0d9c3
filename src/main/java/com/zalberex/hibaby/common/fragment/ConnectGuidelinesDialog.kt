/*
 * Builds a centred dialog from the connect_guideline layout whose cancel image button dismisses
 * it. When shown, it widens its window to the display's pixel width and keeps the height from its
 * window attributes.
 */
package com.zalberex.hibaby.common.fragment

import android.app.Dialog
import android.content.Context
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import com.zalberex.hibaby.R

class ConnectGuidelinesDialog(context: Context) : Dialog(context, R.style.DialogTheme) {

    init {
        val layout = View.inflate(context, R.layout.connect_guideline, null)
        // The layout fills the width and wraps its content height.
        this.addContentView(layout, ViewGroup.LayoutParams(ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)))

        val w = window!!
        val wlp = w.attributes
        wlp.gravity = Gravity.CENTER
        w.attributes = wlp

        val button = findViewById<ImageButton>(R.id.cancelBtn)
        button.setOnClickListener { dismiss() }
    }

    override fun show() {
        super.show()

        val dm = DisplayMetrics()
        if (window != null) {
            val wm = window!!.windowManager
            if (wm != null) {
                val d = wm.defaultDisplay
                d?.getMetrics(dm)
            }
        }

        if (window == null) {
            return
        }
        val dialogWindow = window
        val lp = dialogWindow?.attributes ?: return
        // If the display metrics could not be read, dm keeps a width of zero.
        dialogWindow.setLayout((dm.widthPixels * 1.0).toInt(), lp.height)
    }
}
