package com.zalberex.hibaby.utils

import android.content.Context

/**
 * Screen measures and the sizes of the heart-rate charts (the listening chart, the review trace
 * and the share/review bitmaps), in pixels, worked out by init from the display density.
 */
object DisplayUtils {

    /**
     * Height of the chart views and of the review bitmap: 240 dp.
     */
    var shareBitmapDp: Float = 0f

    /**
     * Space above the chart grid, for the duration and average-rate captions: 30 dp.
     */
    var yOffsetTop: Float = 0f

    /**
     * Space below the chart grid, for the time labels: 30 dp.
     */
    var yOffsetBottom: Float = 0f

    fun init(context: Context) {
        val density = getDensity(context)
        shareBitmapDp = 240 * density
        yOffsetTop = 30 * density
        yOffsetBottom = 30 * density
    }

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
