/*
 * Paints a chart grid over a white background as the content of a LinearLayout. The grid has thin
 * and bold lines, value labels from 200 down to 80 along the centre, a shaded band, and time
 * labels under the grid. initPaint builds every paint and measures the label size once, in the
 * constructor. onDraw then passes the view size to drawLine, which works out the cell sizes and
 * draws everything. The view size and cell sizes are stored in the companion object, where any
 * code can read them after a draw.
 */
package com.zalberex.hibaby.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.LinearLayout

import com.zalberex.hibaby.utils.DisplayUtils

class HrLayoutListener(context: Context, attrs: AttributeSet) :
    LinearLayout(context, attrs) {

    private var whitePaint: Paint? = null
    private var boldPaint: Paint? = null
    private var rectPaint: Paint? = null
    private var smallPaint: Paint? = null
    private var boldPaintLine: Paint? = null
    private var nullRectPaint: Paint? = null
    /**
     * Grid height in pixels: the view height minus the top and bottom offsets.
     */
    private var drawHigh = 0

    private var textW = 0
    private var textH = 0 //标准文本高度

    private var bluePaint: Paint? = null
    private var yellowPaint: Paint? = null

    init {
        initPaint()
    }

    /**
     * 初始化画笔
     */
    private fun initPaint() {
        whitePaint = Paint()
        boldPaint = Paint()
        smallPaint = Paint()
        rectPaint = Paint()
        nullRectPaint = Paint()
        boldPaintLine = Paint()
        whitePaint?.setColor(Color.WHITE)
        boldPaint?.setColor(Color.rgb(220, 104, 140))
        smallPaint?.setColor(Color.argb(70, 232, 84, 133))
        rectPaint?.setColor(Color.argb(80, 254, 160, 201))
        boldPaintLine?.setColor(Color.rgb(254, 160, 201))
        boldPaint?.setStrokeWidth(2f)
        boldPaint?.setTextSize(12 * DisplayUtils.getDensity(context))
        boldPaint?.setAntiAlias(true)
        boldPaintLine?.setStrokeWidth(2f)
        boldPaintLine?.setTextSize(12 * DisplayUtils.getDensity(context))
        boldPaintLine?.setAntiAlias(true)
        bluePaint = Paint()
        bluePaint?.setColor(Color.BLUE)
        bluePaint?.setStrokeWidth(2 * DisplayUtils.getDensity(context))
        yellowPaint = Paint()
        yellowPaint?.setColor(Color.YELLOW)
        yellowPaint?.setStrokeWidth(2 * DisplayUtils.getDensity(context))
        val textBounds = Rect()
        // Measures "180" in the bold text paint; its width and height size the white ovals behind
        // value labels and set the gap for the time labels.
        boldPaint?.getTextBounds("180", 0, 3, textBounds)
        textW = textBounds.width()
        textH = textBounds.height()
        rectPaint?.setStrokeWidth(0f)
        nullRectPaint?.setColor(Color.TRANSPARENT)
    }

    override fun onDraw(c: Canvas) {
        showWidth = width //Width
        showHeight = height //Height
        c.drawRect(0f, 0f, showWidth.toFloat(), showHeight.toFloat(), whitePaint!!)
        // 画坐标线
        drawLine(c, showWidth, showHeight)
    }

    /**
     * 画表格线、刻度和时间
     */
    private fun drawLine(c: Canvas, w: Int, h: Int) {
        val yBottom = (h - yOffsetBottom).toInt()
        //画框的最大高度和宽度
        drawHigh = (yBottom - yOffsetTop).toInt()
        // The grid is always 120 rows by 240 columns, whatever the view size; e.g. drawHigh 600
        // gives ydpiCell 5 px.
        ydpiCell = (drawHigh / 120f)
        xdpiCell = w / 240f
        c.drawRect(0f, 0f, w.toFloat(), h.toFloat(), whitePaint!!)
        var y: Float
        var count = 0f
        var x: Float
        var m = 0f
        // 画竖线
        x = 0f
        while (x <= w) {
            // A thin line every 10 columns and a bold one over it every 40, so a 240-column width
            // shows six bold intervals.
            if (m % 10 == 0f) {
                // 画小竖线
                c.drawLine(x, yOffsetTop, x, yBottom.toFloat(), smallPaint!!)
                if (m % 40 == 0f) {
                    // 画粗竖线
                    c.drawLine(x, yOffsetTop, x, yBottom.toFloat(), boldPaintLine!!)
                }
            }
            x += xdpiCell
            m++
        }
        val centerX = w / 2
        var labelIndex = 0
        // 画基准横线
        y = 0f
        // The extra pixel lets the last row at drawHigh still be drawn when the summed float steps
        // land slightly past it.
        while (y <= drawHigh + 1) {
            if (count % 5 == 0f) {
                // Every 20 rows the thin line is drawn first and the bold one on top of it.
                if (count % 20 == 0f) {
                    // 画大横线
                    c.drawLine(0f, yOffsetTop + y, w.toFloat(), yOffsetTop + y, smallPaint!!)
                    c.drawLine(0f, yOffsetTop + y, w.toFloat(), yOffsetTop + y, boldPaintLine!!)
                } else {
                    // 画小横线
                    c.drawLine(0f, yOffsetTop + y, w.toFloat(), yOffsetTop + y, smallPaint!!)
                }
                if (count % 20 == 0f) {
                    // A white oval twice the label's width and height, centred on the line, hides
                    // the grid behind the label.
                    val labelOval = RectF(centerX - textW.toFloat(), yOffsetTop + y - textH, (centerX + textW).toFloat(), y + yOffsetTop + textH)
                    c.drawOval(labelOval, whitePaint!!)
                    boldPaint?.setFlags(Paint.ANTI_ALIAS_FLAG)
                    val fontMetrics = boldPaint!!.getFontMetricsInt()
                    // Centres the text in the oval: oval top + (oval height − text height)/2 −
                    // fontMetrics.top; with textH 10, top −14 and bottom 4 this gives oval top +
                    // 15.
                    val baseline = (y + yOffsetTop - textH + (y + yOffsetTop + textH - (y + yOffsetTop - textH) - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top).toInt()
                    // The CENTER alignment stays on boldPaint, so the time labels below are
                    // centred on their x too.
                    boldPaint?.setTextAlign(Paint.Align.CENTER)
                    // Labels run 200, 180, ... down to 80 at row 120.
                    c.drawText("${200 - labelIndex * 20}", centerX.toFloat(), baseline.toFloat(), boldPaint!!)
                    labelIndex++
                }
            }
            y += ydpiCell
            count++
        }

        // 画正常范围
        c.drawRect(0f, yOffsetTop + ydpiCell * 40, w.toFloat(), yOffsetTop + ydpiCell * 80, rectPaint!!)

        //写上时间
        count = 0f
        var mm = 0
        x = 0f
        while (x <= w) {
            // Matches every 40th column, where the bold lines are; mm counts these, so each bold
            // interval stands for 20 seconds.
            if (count % 10 == 0f && count % 40 == 0f) {
                // The left edge (mm 0) gets no label; mm 1 to 5 give 20sec, 40sec, 1min, 80sec and
                // 100sec.
                if (mm in 1..5) {
                    if (mm != 3) {
                        // Placed two text heights below the grid, inside the bottom offset.
                        c.drawText("${20 * mm}sec", x, (yBottom + textH * 2).toFloat(), boldPaint!!)
                    } else {
                        c.drawText("1min", x, (yBottom + textH * 2).toFloat(), boldPaint!!)
                    }
                }
                mm++
            }
            x += xdpiCell
            count++
        }
    }

    /**
     * Shared by all instances, so the latest onDraw of any instance overwrites the size and cell
     * values; the offsets are read from DisplayUtils once, when the class loads.
     */
    companion object {
        var showWidth = 0
        var showHeight = 0
        var xdpiCell = 0f
        var ydpiCell = 0f
        var yOffsetTop = DisplayUtils.yOffsetTop.toFloat()
        var yOffsetBottom = DisplayUtils.yOffsetBottom.toFloat()
    }
}
