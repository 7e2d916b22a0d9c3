/*
 * A LinearLayout that paints a fixed review chart on each draw: a white background, a header with
 * a mm:ss duration and the fileHr value, a vertical marker with end caps, a shaded horizontal band
 * and a bottom label scaled by speedScale. init builds every paint once through initPaint. onDraw
 * stores the view size in the companion fields and then calls drawLine, which derives per-cell
 * scales from that size and the offsets copied from DisplayUtils. The companion fields are shared
 * by all instances, so each draw overwrites the values seen by any other reader.
 */
package com.zalberex.hibaby.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.LinearLayout

import com.zalberex.hibaby.R
import com.zalberex.hibaby.utils.BitmapUtil
import com.zalberex.hibaby.utils.DisplayUtils

class HrLayoutReview(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {
    private var whitePaint: Paint? = null
    private var boldPaint: Paint? = null
    private var smallPaint: Paint? = null
    private var bluePaint: Paint? = null
    private var yellowPaint: Paint? = null
    private var rectPaint: Paint? = null
    /**
     * Multiplies the constant 5 in the bottom label, so a value of 2 prints "10.0" before the unit
     * string.
     */
    var speedScale = 1F
    /**
     * Pixel height of "180" measured with boldPaint; it lifts the header text above yOffsetTop and
     * drops the bottom label below the chart.
     */
    private var textH : Int = 0
    private var boldPaintLine: Paint? = null
    private var nullRectPaint: Paint? = null
    private var drawHigh : Int = 0
    var fileHr : Int = 0
    companion object{
        var xDpiCell = 0F
        var yDpiCell = 0F
        var yOffsetBottom : Float = 0F
        var yOffsetTop = 0F
        var showHeight = 0
        var showWidth = 0
    }

    /**
     * Read as total seconds and split into minutes and seconds, so 125 shows as "02:05".
     */
    var length: Long = 0


    init {
        this.initPaint()
        // The offsets are copied once at construction, so later changes in DisplayUtils do not
        // reach this view.
        yOffsetBottom = DisplayUtils.yOffsetBottom
        yOffsetTop = DisplayUtils.yOffsetTop
    }

    private fun initPaint(){
        this.whitePaint = Paint()
        this.boldPaint = Paint()
        this.smallPaint = Paint()
        this.rectPaint = Paint()
        this.nullRectPaint = Paint()
        this.boldPaintLine = Paint()
        this.whitePaint?.color = Color.WHITE

        this.boldPaint?.color = Color.rgb(220, 104, 140)
        this.smallPaint?.color = Color.argb(70, 232, 84, 133)

        this.rectPaint?.color = Color.argb(80,254,160,201)
        this.boldPaintLine?.color = Color.rgb(254,160,201)
        this.boldPaint?.strokeWidth = 2F
        this.boldPaint?.textSize = 12* DisplayUtils.getDensity(context)
        this.boldPaint?.isAntiAlias = true
        this.boldPaintLine?.strokeWidth = 2F
        this.boldPaintLine?.textSize = 12* DisplayUtils.getDensity(context)
        this.boldPaintLine?.isAntiAlias = true
        this.bluePaint = Paint()
        this.bluePaint?.color = Color.BLUE
        this.bluePaint?.strokeWidth = 2*DisplayUtils.getDensity(context)
        this.yellowPaint = Paint()
        this.yellowPaint?.color = Color.YELLOW
        this.yellowPaint?.strokeWidth = 2*DisplayUtils.getDensity(context)
        val textBounds = Rect()
        // This has to run after boldPaint's textSize is set, because the measured bounds depend on
        // it.
        boldPaint?.getTextBounds("180", 0, 3, textBounds)
        this.textH = textBounds.height()
        this.rectPaint?.strokeWidth = 0F
        this.nullRectPaint?.color = Color.TRANSPARENT
    }

    override fun onDraw(c: Canvas) {
        showWidth = width
        showHeight = height
        c.drawRect(0f, 0f, showWidth.toFloat(), showHeight.toFloat(), whitePaint)
        drawLine(c, showWidth, showHeight)
    }

    private fun drawLine(mCanvas: Canvas, width: Int, height: Int) {
        // Bottom edge of the drawing area, truncated to whole pixels
        val bottom = (height - yOffsetBottom).toInt()
        // The chart height is split into 120 rows. For example, height 1000 with a bottom offset
        // of 100 and a top offset of 50 gives bottom 900, drawHigh 850 and yDpiCell of about 7.08.
        drawHigh = (bottom - yOffsetTop).toInt()
        yDpiCell = drawHigh / 120f
        // The width is split into 240 columns, so a 480 px view gives 2 px per column.
        xDpiCell = width.toFloat() / 240
        mCanvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), whitePaint)
        this.boldPaint?.textAlign = Paint.Align.CENTER
        // %02d pads but never truncates, so 6000 seconds prints as "100:00".
        val minutesUnit = String.format("%02d", length / 60)
        val secondsUnit = String.format("%02d", length % 60)
        val buffer = StringBuffer(minutesUnit + ":" + secondsUnit)
        // The x position uses the screen width rather than the view width, so the header is
        // centred only when the view spans the screen.
        mCanvas.drawText(context.getString(R.string.app_time_length) + ":" + buffer,
                DisplayUtils.getScreenWidthPixels(context) / 2f,
                yOffsetTop - textH, boldPaint)
        // boldPaint is shared by all text calls, so its alignment is reset before the left-aligned
        // text.
        this.boldPaint?.textAlign = Paint.Align.LEFT
        val averageHr = context.getString(R.string.app_av_hr) + ":" + fileHr + context.getString(R.string.app_count_min)
        val xUi = 5f
        val yUi = 5f
        mCanvas.drawText(averageHr, xUi * DisplayUtils.getDensity(context), yOffsetTop - textH, boldPaint)
        // A cap 20 dp wide, 5 dp above yOffsetTop, placed using BitmapUtil.xDpiCell rather than
        // this class's xDpiCell.
        mCanvas.drawLine(BitmapUtil.xDpiCell * 120 - 10 * DisplayUtils.getDensity(context), yOffsetTop
                - yUi * DisplayUtils.getDensity(context), (BitmapUtil.xDpiCell * 120 + 10 * DisplayUtils.getDensity(context)),
                yOffsetTop - yUi * DisplayUtils.getDensity(context), boldPaint)

        mCanvas.drawLine(120 * BitmapUtil.xDpiCell, yOffsetTop - yUi * DisplayUtils.getDensity(context), 120 * BitmapUtil.xDpiCell,
                height - yUi * DisplayUtils.getDensity(context), boldPaint)
        mCanvas.drawLine(120 * BitmapUtil.xDpiCell - 10 * DisplayUtils.getDensity(context), height - yUi * DisplayUtils.getDensity(context),
                120 * BitmapUtil.xDpiCell + 10 * DisplayUtils.getDensity(context), height
                - yUi * DisplayUtils.getDensity(context), boldPaint)
        val ys = 40
        val yl = 80
        // The band covers rows 40 to 80. With the example scale of 7.08 and a top offset of 50, it
        // runs from about y 333 to y 617.
        mCanvas.drawRect(0f, yDpiCell * ys + yOffsetTop, width.toFloat(), yDpiCell * yl + yOffsetTop, rectPaint)
        // The label sits at column 40, two text heights below the chart's bottom edge.
        mCanvas.drawText((5*speedScale).toString() + context.getString(R.string.app_second_count), xDpiCell * 40,
                (bottom + textH * 2).toFloat(), this.boldPaint)
    }
}
