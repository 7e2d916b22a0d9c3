package com.zalberex.hibaby.utils

import android.content.Context
import android.content.res.Resources

/**
 * Screen measures and the sizes of the heart-rate charts (the listening chart, the review trace
 * and the share/review bitmaps), in pixels.
 *
 * The chart sizes are asked for without a context, so they are worked out once from the system
 * display density. Callers read them both as properties (DisplayUtils.yOffsetTop) and through
 * getters (DisplayUtils.getYOffsetTop()), so each is a plain field with a getter function beside
 * it.
 */
object DisplayUtils {

    private val systemDensity: Float = Resources.getSystem().displayMetrics.density

    /**
     * Height of the chart views and of the review bitmap: 240 dp.
     */
    @JvmField
    val shareBitmapDp: Float = 240 * systemDensity

    /**
     * Space above the chart grid, for the duration and average-rate captions: 30 dp.
     */
    @JvmField
    val yOffsetTop: Float = 30 * systemDensity

    /**
     * Space below the chart grid, for the time labels: 30 dp.
     */
    @JvmField
    val yOffsetBottom: Float = 30 * systemDensity

    fun getShareBitmapDp(): Float = shareBitmapDp

    fun getYOffsetTop(): Float = yOffsetTop

    fun getYOffsetBottom(): Float = yOffsetBottom

    /**
     * Pixels per dp on this context's display, e.g. 2.0 on an xhdpi screen.
     */
    fun getDensity(context: Context): Float {
        return context.resources.displayMetrics.density
    }

    fun getScreenWidthPixels(context: Context): Int {
        return context.resources.displayMetrics.widthPixels
    }

    /**
     * dp to whole pixels, rounded, e.g. 60 dp at density 2.0 gives 120.
     */
    fun dp2px(context: Context, dp: Float): Int {
        return (dp * getDensity(context) + 0.5f).toInt()
    }
}
