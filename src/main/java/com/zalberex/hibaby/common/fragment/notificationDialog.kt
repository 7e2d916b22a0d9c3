/*
 * Shows a centred confirmation dialog built from the alert_notification layout, with a positive
 * and a negative button. Each button dismisses the dialog before calling any listener set on it,
 * and show then stretches the window to the full screen width.
 */
package com.zalberex.hibaby.common.fragment

import android.app.Dialog
import android.content.Context
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import com.zalberex.hibaby.R

class notificationDialog(context: Context) : Dialog(context, R.style.DialogTheme) {

    init {
        val rootView = View.inflate(context, R.layout.alert_notification, null)
        // The content takes the full parent width but only the height it needs.
        addContentView(rootView, ViewGroup.LayoutParams(ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)))
        window!!.apply {
            val params: WindowManager.LayoutParams = attributes
            params.gravity = Gravity.CENTER
            attributes = params
        }

        // Wiring a null listener at construction makes the negative button dismiss the dialog even
        // if no caller ever sets one.
        setNegativeBtnListener(null)
    }

    fun setPostiveBtnListener(listener: View.OnClickListener) {
        findViewById<Button>(R.id.positiveBtn).setOnClickListener {
            dismiss()
            listener.onClick(it)
        }
    }


    fun setNegativeBtnListener(listener: View.OnClickListener?) {
        findViewById<Button>(R.id.negativeBtn).setOnClickListener {
            dismiss()
            listener?.onClick(it)
        }
    }

    override fun show() {
        super.show()
        val dm = DisplayMetrics()
        window!!.apply {
            val display = windowManager
            display.defaultDisplay.getMetrics(dm)
            val width = dm.widthPixels
            // The width is applied after super.show and set to the display's pixel width, keeping
            // whatever height the window attributes already hold.
            setLayout(width, attributes.height)
        }

    }
}
