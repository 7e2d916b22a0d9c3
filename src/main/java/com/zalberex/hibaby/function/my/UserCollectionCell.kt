/*
 * A row view that inflates a title-and-icon layout into itself and fills both from XML attributes.
 * The shorter constructors chain to the three-argument one, so inflation and attribute reading
 * happen there.
 */
package com.zalberex.hibaby.function.my

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.zalberex.hibaby.R
import kotlinx.android.synthetic.main.cell_collection_user.view.*

class UserCollectionCell :LinearLayout
{
    constructor(context: Context): this(context,null)
    constructor(context: Context, attrs: AttributeSet?): this(context,attrs,0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr)
    {

        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.cell_collection_user, this, true)
        // The attribute array must be read before recycle(); with a null attrs set each lookup
        // falls back to its default.
        val ta: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.UserCollectionCell, 0, 0)
        // 取出自定义属性并赋值
        val title: CharSequence? = resources.getText(ta.getResourceId(R.styleable.UserCollectionCell_uccTitle, R.string.space))
        user_title.text = title
        // Without uccIcon the launcher icon is used, set as the background rather than the image
        // source.
        val image = ta.getResourceId(R.styleable.UserCollectionCell_uccIcon, R.mipmap.ic_launcher)
        user_icon.background = resources.getDrawable(image)
        ta.recycle()

    }

}
