/*
 * A horizontal scroll view that passes each scroll position change, after the base class has
 * handled it, to one optional listener.
 */
package com.zalberex.hibaby.view

import android.content.Context
import android.util.AttributeSet
import android.widget.HorizontalScrollView

/**
 * @desc 回看曲线的横向滚动控件, 滚动位置变化时通知 ScrollViewListener
 */
class ReViewScrollView : HorizontalScrollView {
    private var scrollListener: ScrollViewListener? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Replaces any earlier listener; null stops the callbacks.
     */
    fun setScrollViewListener(scrollViewListener: ScrollViewListener?) {
        scrollListener = scrollViewListener
    }

    override fun onScrollChanged(x: Int, y: Int, oldx: Int, oldy: Int) {
        super.onScrollChanged(x, y, oldx, oldy)
        // The listener gets this view along with the new and old x and y.
        scrollListener?.onScrollChanged(this, x, y, oldx, oldy)
    }

    interface ScrollViewListener {
        fun onScrollChanged(scrollView: ReViewScrollView, x: Int, y: Int, oldx: Int, oldy: Int)
    }
}
