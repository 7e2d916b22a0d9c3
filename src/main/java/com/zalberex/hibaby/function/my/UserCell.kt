/*
 * Handles the same attributes as NewUserCell but on a CardView with the cell_user layout: the
 * layout is inflated into the card, then ucTitle, ucSubtitle and ucIcon fill the title, subtitle
 * and icon. They default to R.string.space and to the launcher icon.
 */
package com.zalberex.hibaby.function.my

import android.content.Context
import android.content.res.TypedArray
import android.support.v7.widget.CardView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView

import com.zalberex.hibaby.R

class UserCell @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : CardView(context, attrs, defStyleAttr) {

    init {
        // Attaching to the card makes the inflated views its children, so the findViewById calls
        // below resolve them.
        LayoutInflater.from(getContext()).inflate(R.layout.cell_user, this, true)
        val array: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.UserCell, 0, 0)
        val title = array.getResourceId(R.styleable.UserCell_ucTitle, R.string.space)
        val user_title: TextView = findViewById<TextView>(R.id.user_title)
        user_title.setText(resources.getText(title))

        val subtitle = array.getResourceId(R.styleable.UserCell_ucSubtitle, R.string.space)
        val user_subtitle: TextView = findViewById<TextView>(R.id.user_subtitle)
        user_subtitle.setText(resources.getText(subtitle))

        val icon = array.getResourceId(R.styleable.UserCell_ucIcon, R.mipmap.ic_launcher)
        val icon_image: ImageView = findViewById<ImageView>(R.id.icon)
        icon_image.setBackground(resources.getDrawable(icon))

        // The TypedArray is recycled only after every attribute has been read, since it must not
        // be used once recycled.
        array.recycle()
    }
}
