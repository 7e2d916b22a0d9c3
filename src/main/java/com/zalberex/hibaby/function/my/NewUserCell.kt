/*
 * Compound view on a RelativeLayout that inflates the cell_newuser layout into itself and fills
 * its title, subtitle and icon from the UserCell styleable attributes given in XML. Missing
 * attributes fall back to R.string.space for the texts and to the launcher icon.
 */
package com.zalberex.hibaby.function.my

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.zalberex.hibaby.R

class NewUserCell @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

    init {
        // Passing attachToRoot as true makes the inflated views children of this cell, so the
        // findViewById calls below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.cell_newuser, this, true)
        val array: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.UserCell, 0, 0)
        val title = array.getResourceId(R.styleable.UserCell_ucTitle, R.string.space)
        val user_title: TextView = findViewById<TextView>(R.id.user_title)
        user_title.setText(resources.getText(title))

        val subtitle = array.getResourceId(R.styleable.UserCell_ucSubtitle, R.string.space)
        val user_subtitle: TextView = findViewById<TextView>(R.id.user_subtitle)
        user_subtitle.setText(resources.getText(subtitle))

        val icon = array.getResourceId(R.styleable.UserCell_ucIcon, R.mipmap.ic_launcher)
        val icon_image: ImageView = findViewById<ImageView>(R.id.icon)
        // The icon is set as the background, so it is stretched to the view bounds rather than
        // scaled as image content.
        icon_image.setBackground(resources.getDrawable(icon))

        array.recycle()
    }
}
