/*
 * Centered two-button dialog inflated from the alert_research layout and widened to the display
 * width on show. Each button dismisses the dialog before running its listener. The constructor
 * wires the negative button with no listener, so it only closes the dialog until another listener
 * is set.
 */
package com.zalberex.hibaby.common.fragment

import android.app.Dialog
import android.content.Context
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import com.zalberex.hibaby.R

class ResearchDialog : Dialog {

	constructor(context: Context) : super(context, R.style.DialogTheme){
		val view = View.inflate(context, R.layout.alert_research, null)
		this.addContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)))
		val win = window //get dialog window
		val lp = win!!.attributes
		lp.gravity = Gravity.CENTER
		win.attributes = lp
		this.setNegativeBtnListener(null)
	}

	fun setPostiveBtnListener(listener: View.OnClickListener) {
		this.findViewById<Button>(R.id.positiveBtn).setOnClickListener {view ->
			this.dismiss()
			listener.onClick(view)
		}
	}

	fun setNegativeBtnListener(listener: View.OnClickListener?) {
		this.findViewById<Button>(R.id.negativeBtn).setOnClickListener {view ->
			this.dismiss()
			listener?.onClick(view)
		}
	}

	override fun show() {
		super.show()
		val dm = DisplayMetrics()
		this.window!!.windowManager.defaultDisplay.getMetrics(dm)
		val widthPixels = dm.widthPixels
		// Keeps the height already in the window attributes and replaces only the width with the
		// display's pixel width.
		this.window!!.setLayout(widthPixels, this.window!!.attributes.height)
	}
}
