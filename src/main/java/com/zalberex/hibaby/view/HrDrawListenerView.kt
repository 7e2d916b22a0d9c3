/*
 * Draws a live heart-rate curve straight onto the view's canvas from two parallel lists: list
 * holds sample values and move holds movement flags at the same index. Each onDraw walks the
 * samples left to right, stepping HrLayoutListener.xdpiCell per sample, and maps values in [80,
 * 210) to a y position from HrLayoutListener's showHeight, ydpiCell and yOffsetBottom. Callers
 * fill both lists and then ask for a redraw. Only the Context constructor sets up the paints, the
 * icon and the layout params.
 */
package com.zalberex.hibaby.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import com.zalberex.hibaby.R
import com.zalberex.hibaby.utils.DisplayUtils

/**
 * @desc hr测量绘制控件
 */
@SuppressLint("ViewConstructor")
class HrDrawListenerView : View {
    /**
     * Sample values, one per horizontal step; they are read only in onDraw.
     */
    var list = ArrayList<Int>()
    /**
     * Movement flags that run parallel to list; there must be at least as many entries as in list,
     * or onDraw throws IndexOutOfBoundsException.
     */
    var move = ArrayList<Int>()

    private var bluePaint : Paint? = null
    private var yellowPaint : Paint? = null
    private var newYellowPaint : Paint? = null
    private var moveBitmap : Bitmap? = null
    /**
     * Half sizes of moveBitmap, used as offsets when placing the icon.
     */
    private var moveBitmap2W = 0
    private var moveBitmap2H = 0
    private var curHeight = 0

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    private fun initView() {
        // 画笔定义
        bluePaint = Paint()
        bluePaint?.color = Color.rgb(44,166,224)
        bluePaint?.strokeWidth = 2 * DisplayUtils.getDensity(context)
        bluePaint?.isAntiAlias = true
        yellowPaint = Paint()
        yellowPaint?.color = Color.YELLOW
        yellowPaint?.strokeWidth = 2 * DisplayUtils.getDensity(context)
        newYellowPaint = Paint()
        newYellowPaint?.color = Color.YELLOW
        newYellowPaint?.strokeWidth = 2 * DisplayUtils.getDensity(context)
        // 动作bitmap
        moveBitmap = BitmapFactory.decodeResource(resources, R.drawable.listener_movement)
        moveBitmap?.let {
            moveBitmap2H = it.height / 2
            moveBitmap2W = it.width / 2
        }
        // 控件大小设定
        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.shareBitmapDp.toInt())
    }

    override fun onDraw(c: Canvas) {
        // 控件的显示高度
        curHeight = height
        // The vertical extent comes from HrLayoutListener.showHeight, not from the view's own
        // height.
        curHeight = HrLayoutListener.showHeight
        var before = false
        // Start y of the next segment; 500 is only a placeholder that is replaced when a run
        // begins.
        var previous = 500f
        // 前两个点不画线, 之后只对大于等于80, 小于210的点画线
        if (list.isNotEmpty()) {
            var x = 0f
            for (i in list.indices) {
                var y = list[i].toFloat()
                val moveFlag = move[i].toFloat()
                if (i >= 2) {
                    // 前两个点不画线
                    if (y >= 80 && y < 210) {
                        // Example: a value of 100 gives curHeight - 20 * ydpiCell - yOffsetBottom,
                        // so larger values sit higher and 80 sits yOffsetBottom above the bottom.
                        y = curHeight - (y - 80) * HrLayoutListener.ydpiCell - HrLayoutListener.yOffsetBottom
                        // The first point of a run draws a zero-length segment, so after a gap the
                        // line starts fresh instead of joining across the gap.
                        if (!before){
                            previous = y
                            before = true
                        }
                        c.drawLine(x - HrLayoutListener.xdpiCell, previous, x, y, bluePaint)
                        previous = y
                    }else {
                        // An out-of-range value breaks the line.
                        before = false
                    }
                }
                // 1代表在动
                if (moveFlag == 1.0f){
                    // The icon is drawn 10 px above y, and y holds a screen position only if the
                    // conversion ran for this index.
                    c.drawBitmap(moveBitmap!!, x-moveBitmap2H, y-moveBitmap2W-10, bluePaint)
                }
                // x advances even for skipped points, so each sample keeps its time position.
                x += HrLayoutListener.xdpiCell
            }
        }
    }
}
