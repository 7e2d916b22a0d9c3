/*
 * Renders a whole recorded heart-rate curve once into an off-screen bitmap, then copies it at a
 * horizontal offset for scrolling review. The Context and length constructor picks a compression
 * scale from the recording length, sizes both the view and hrBitmap to 2 or 2.5 screen widths, and
 * binds the canvas can to hrBitmap. On the first onDraw, drawBitmap tiles a background image from
 * the share directory, derives the per-sample spacing from the tile width, and plots list and move
 * with the same run logic as the live view, using BitmapUtil's y scale. list and move must be
 * filled before the first draw, because later draws only reuse hrBitmap, and offsetX moves the
 * picture.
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
import com.zalberex.hibaby.utils.BitmapUtil
import com.zalberex.hibaby.utils.DisplayUtils
import com.zalberex.hibaby.utils.FileUtils

/**
 * @desc hr回看曲线绘制控件
 */
@SuppressLint("ViewConstructor")
class HrDrawReviewView : View {
    /**
     * Sample values; read once, when hrBitmap is rendered.
     */
    var list = ArrayList<Int>()
    var move = ArrayList<Int>()

    private var bluePaint : Paint? = null
    private var yellowPaint : Paint? = null
    private var newYellowPaint : Paint? = null
    private var moveBitmap : Bitmap? = null
    private var moveBitmap2W = 0
    private var moveBitmap2H = 0
    private var bitmap: Bitmap? = null
    /**
     * Height of the drawn curve area, taken from DisplayUtils.shareBitmapDp.
     */
    private var curHeight = 0f
    /**
     * Ensures that the curve is rendered into hrBitmap only on the first onDraw.
     */
    private var firstFlag = true

    private var length = 0                  //测量时长
    private var lengthPix = 0   			//测量时长, 按照dpi计算出需要多少像素
    /**
     * A higher scale squeezes more samples into each background tile.
     */
    var curScaleX = 1.0f					//当前缩放倍数
    private var hrBitmap: Bitmap? = null			//hr的bitmap, 至少要有两个屏宽, 高度固定
    private var bigHeight = 0		        //hr的bitmap高度
    private var bitmapPix = 0    			//屏宽的像素值
    /**
     * Pixel spacing per sample, set in drawBitmap.
     */
    var xDpiCell = 0f
    /**
     * Recording width in pixels at the compressed spacing.
     */
    var newLengthPix = 0
    /**
     * Horizontal position of hrBitmap inside the view, set by callers; a negative value brings
     * later parts into view.
     */
    var offsetX = 0f
    private var can : Canvas? = null

    constructor(context: Context, length : Int) : super(context) {
        this.length = length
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
        moveBitmap2H = moveBitmap!!.height / 2
        moveBitmap2W = moveBitmap!!.width / 2
        // 回看播放位置bitmap
        bitmap = BitmapFactory.decodeResource(resources, R.drawable.review_playposition)
        // 真正绘制的曲线的高度
        curHeight = DisplayUtils.shareBitmapDp.toFloat()

        // 测量时长情况
        lengthPix = (length * BitmapUtil.xDpiCell).toInt()
        // Example: a length of 300 gives 2.0, 1000 gives 8.0, and anything above 1920 also stays
        // at 8.0.
        when (length) {
            in 0..240 -> curScaleX = 1.0f
            in 241..480 -> curScaleX = 2.0f
            in 481..960 -> curScaleX = 4.0f
            in 961..1920 -> curScaleX = 8.0f
            else ->
                if (length > 1920) {
                    curScaleX = 8.0f
                }
        }
        // 屏幕宽度的像素值
        bitmapPix = DisplayUtils.getScreenWidthPixels(context)

        // 控件大小设置, 时长超过一屏时为屏宽的2.5倍, 否则为2倍
        if (lengthPix > bitmapPix){
            // Example: on a screen 1080 px wide, the view is 2700 px wide if lengthPix exceeds
            // 1080, and 2160 px otherwise.
            layoutParams = LinearLayout.LayoutParams((bitmapPix * 2.5).toInt(), curHeight.toInt())
            hrBitmap = Bitmap.createBitmap((bitmapPix * 2.5).toInt(), curHeight.toInt(), Bitmap.Config.ARGB_8888)
        } else{
            layoutParams = LinearLayout.LayoutParams(bitmapPix * 2, curHeight.toInt())
            hrBitmap = Bitmap.createBitmap(bitmapPix * 2, curHeight.toInt(), Bitmap.Config.ARGB_8888)
        }
        // 画布, 绘制到hrBitmap上
        can = Canvas()
        // Everything drawBitmap draws lands in hrBitmap, not on screen.
        can?.setBitmap(hrBitmap)
    }

    /**
     * 绘制背景和心率曲线到hrBitmap
     */
    private fun drawBitmap(){
		lengthPix = (length * BitmapUtil.xDpiCell).toInt()
		val bg = BitmapFactory.decodeFile(FileUtils.getShareDir()+"reviewback.png")
        // The +1 covers the last partial tile; for example, 2700 / 480 + 1 gives 6 tiles, reaching
        // 2880 px.
        val size = hrBitmap!!.width / bg.width + 1
        for (i in 0 until size)
            can!!.drawBitmap(bg, (i * bg.width).toFloat(), 0.0f, bluePaint)
        // 画布高度
        bigHeight = hrBitmap!!.height
        // A tile holds 240 samples at scale 1; a 480 px tile at scale 2 gives 1.0 px per sample,
        // or 480 samples per tile.
        xDpiCell = (bg.width.toFloat() / 240.0f) / curScaleX //每一个dpi点的间隔宽度
        newLengthPix = (length*xDpiCell).toInt()
        // The background is freed once tiled, since onDraw only reads hrBitmap afterwards.
        bg.recycle()
        // 前两个点不画线, 之后只对大于等于80, 小于210的点画线
        if (list.isNotEmpty()) {
            var before = false
            var previous = 500f
            var x = 0f
            for (i in list.indices) {
                var y = list[i].toFloat()
                val moveFlag = move[i].toFloat()
                if (i >= 2) {
                    // 前两个点不画线
                    if (y >= 80 && y < 210) {
                        // Uses the bitmap height and BitmapUtil's cell size rather than
                        // HrLayoutListener's.
                        y = bigHeight - (y - 80) * BitmapUtil.yDpiCell - BitmapUtil.yOffsetBottom
                        if (!before){
                            previous = y
                            before = true
                        }
                        can?.drawLine(x - xDpiCell, previous, x, y, bluePaint)
                        previous = y
                    }else {
                        before = false
                    }
                }
                // 1代表在动
                if (moveFlag == 1.0f){
                    can?.drawBitmap(moveBitmap, x-moveBitmap2H, y-moveBitmap2W-10, bluePaint)
                }
                x += xDpiCell
            }
        }
    }

    override fun onDraw(c: Canvas) {
        // Once the first draw has rendered hrBitmap, later changes to list or move do not reach
        // hrBitmap.
        if (firstFlag){
            firstFlag = false
            drawBitmap()//绘制背景和曲线
        }
        // 按偏移量绘制
        c.drawBitmap(hrBitmap, offsetX, 0f, bluePaint)
    }
}
