/*
 * Centered alert dialog built from the alert layout and stretched to the display width when shown.
 * Both buttons dismiss the dialog before running their listener. The negative button only closes
 * the dialog until a listener is set, and the positive button runs the listener given to
 * setPostiveBtnListener. The second constructor fills in the message and the positive-button text.
 */
package com.zalberex.hibaby.common.fragment

import android.app.Dialog
import android.content.Context
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.zalberex.hibaby.R

class BaseDialog : Dialog {

	constructor(context: Context) : super(context, R.style.DialogTheme){
		val view = View.inflate(context, R.layout.alert, null)
		this.addContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)))
		val win = window //get dialog window
		val lp = win!!.attributes
		lp.gravity = Gravity.CENTER
		win.attributes = lp
		// Wires the negative button at once, so it closes the dialog even if no listener is ever
		// set.
		this.setNegativeBtnListener(null)
	}

	constructor(context: Context, contentStr: String, positiveTitle:String): this(context) {
		(this.findViewById<TextView>(R.id.content)).text = contentStr
		(this.findViewById<Button>(R.id.positiveBtn)).text = positiveTitle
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
		this.window!!.setLayout(widthPixels, this.window!!.attributes.height)
	}
}
