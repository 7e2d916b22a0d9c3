/*
 * Inflates a layout holding a title label and a text field into this LinearLayout and configures
 * both from the LoginTextField styleable attributes. The one- and two-argument constructors chain
 * into the three-argument one, so all setup happens there, and the TypedArray is recycled after
 * every attribute has been read.
 */
package com.zalberex.hibaby.function.login.register

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.zalberex.hibaby.R
import com.zalberex.hibaby.utils.CommonUtils
import kotlinx.android.synthetic.main.textfield_login.view.*

class LoginTextField: LinearLayout  {

    constructor(context: Context):this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?):this(context,attributeSet, 0)

    constructor(context: Context, attributeSet: AttributeSet?, defaultStyle:Int):super(context,attributeSet,defaultStyle){

        // Inflation must come first, because titleLB and tf are looked up in the inflated layout.
        LayoutInflater.from(getContext()).inflate(R.layout.textfield_login, this,true)
        val attributes:TypedArray=context.obtainStyledAttributes(attributeSet,R.styleable.LoginTextField,0,0)
        val title= resources.getText(attributes.getResourceId(R.styleable.LoginTextField_ltfTitle,R.string.space))
        titleLB.text=title

        val hint= resources.getText(attributes.getResourceId(R.styleable.LoginTextField_ltfHint,R.string.space))
        tf.hint=hint

        tf.setSingleLine()

        // The ltfType resource text must parse as an integer or parseInt throws; a value of 1 is
        // used as is and any other value is incremented, so 2 becomes 3.
        val inputType=Integer.parseInt(resources.getText(attributes.getResourceId(R.styleable.LoginTextField_ltfType, 1)).toString())
        if(inputType!=1){tf.inputType=inputType+1}else{tf.inputType=inputType}

        CommonUtils.setEditTextInputSpace(tf)

        attributes.recycle()

    }

}
