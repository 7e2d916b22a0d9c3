/*
 * Renders heart-rate chart images with the Android Canvas. createReviewBitmap draws a grid
 * labelled 200 down to 80 onto a bitmap as wide as the screen and saves it as a PNG in the share
 * directory. createShareWaveBitmap draws a heart-rate trace with movement icons over a packaged
 * background image and returns that bitmap. Each drawing path calls initPaint first, because the
 * nullable Paint fields and the label-box size textW and textH are only set there. The companion
 * offsets are shared by all instances and are overwritten by both drawing paths, while the cell
 * sizes are overwritten only by the grid path.
 */
package com.zalberex.hibaby.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF

import com.zalberex.hibaby.R

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

class BitmapUtil() {
    private var hrBitmap: Bitmap? = null
    private var whitePaint: Paint? = null
    private var boldPaint: Paint? = null
    private var smallPaint: Paint? = null
    private var rectPaint: Paint? = null
    private var nullRectPaint: Paint? = null
    private var boldPaintLine: Paint? = null
    private var yellowPaint: Paint? = null
    private var bluePaint: Paint? = null
    /**
     * Canvas reused across calls; each drawing call replaces it and binds it to a freshly created
     * bitmap.
     */
    private var c: Canvas? = null
    private var drawHigh: Int = 0

    /**
     * Pixel size of the text "180" at boldPaint's size, measured in initPaint; drawLine uses it to
     * size the white oval behind each row label.
     */
    private var textW = 0
    private var textH = 0

    companion object {
        /**
         * Static scale values: one vertical cell is one unit of the 120-unit chart height, and one
         * horizontal cell is a 1/240 share of the width.
         */
        var yDpiCell = 0F
        var yOffsetTop = 0F
        var yOffsetBottom = 0F
        var xDpiCell = 0F

        /**
         * Shrinks an image in two stages: a JPEG pass at quality 50 when the quality-100 encoding
         * exceeds 1024 KB, then a decode at 1/8 scale, then compressImage.
         */
        fun comp(image: Bitmap): Bitmap {
            var baos = ByteArrayOutputStream()
            image.compress(Bitmap.CompressFormat.JPEG, 100, baos)
            val byteCount = baos.toByteArray().size / 1024
            if (byteCount > 1024) { // 判断如果图片大于1M,进行压缩避免在生成图片（BitmapFactory.decodeStream）时溢出
                baos.reset() // 重置baos即清空baos
                image.compress(Bitmap.CompressFormat.JPEG, 50, baos) // 这里压缩50%，把压缩后的数据存放到baos中
            }
            var isBm = ByteArrayInputStream(baos.toByteArray())
            val newOpts = BitmapFactory.Options()
            newOpts.inJustDecodeBounds = false
            // A sample size of 8 keeps every eighth pixel in each direction, so a 4000x3000 image
            // decodes to 500x375.
            newOpts.inSampleSize = 8// 设置缩放比例
            // 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
            var bitmap = BitmapFactory.decodeStream(isBm, null, newOpts)
            return compressImage(bitmap!!)
        }

        /**
         * Re-encodes as JPEG, lowering the quality by 10 on each pass, and stops once the encoded
         * bytes are at most 100 KB; the last encoding is then decoded back into a Bitmap.
         */
        private fun compressImage(image: Bitmap): Bitmap {
            var baos = ByteArrayOutputStream()
            var options = 100
            image.compress(Bitmap.CompressFormat.JPEG, options, baos)// 质量压缩
            while (baos.toByteArray().size / 1024 > 100) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
                baos.reset() // 重置baos即清空baos
                image.compress(Bitmap.CompressFormat.JPEG, options, baos) // 这里压缩options%，把压缩后的数据存放到baos中
                options -= 10 // 每次都减少10
            }
            var isBm = ByteArrayInputStream(baos.toByteArray())
            return BitmapFactory.decodeStream(isBm, null, null)
        }
    }

    fun createReviewBitmap(context: Context) {
        initPaint(context)
        c = Canvas()
        val bitHeight = DisplayUtils.shareBitmapDp
        val bitWidth = DisplayUtils.getScreenWidthPixels(context)
        yOffsetBottom = DisplayUtils.yOffsetBottom
        yOffsetTop = DisplayUtils.yOffsetBottom
        hrBitmap = Bitmap.createBitmap(bitWidth, bitHeight.toInt(), Bitmap.Config.ARGB_8888)
        c?.setBitmap(hrBitmap)
        // The canvas was assigned two lines earlier, so the elvis throw only covers a null field.
        drawLine(c ?: throw NullPointerException(), bitWidth.toFloat(), bitHeight)
    }


    private fun initPaint(context: Context) {
        whitePaint = Paint()
        boldPaint = Paint()
        smallPaint = Paint()
        rectPaint = Paint()
        nullRectPaint = Paint()
        boldPaintLine = Paint()

        whitePaint!!.color = Color.WHITE

        boldPaint!!.color = Color.rgb(220, 104, 140)
        smallPaint!!.color = Color.argb(70, 232, 84, 133)
        rectPaint!!.color = Color.argb(80, 254, 160, 201)
        boldPaintLine!!.color = Color.rgb(254, 160, 201)

        boldPaint!!.strokeWidth = 2f
        boldPaint!!.textSize = 12f * DisplayUtils.getDensity(context)
        boldPaint!!.isAntiAlias = true

        boldPaintLine!!.strokeWidth = 2f
        boldPaintLine!!.textSize = 12f * DisplayUtils.getDensity(context)
        boldPaintLine!!.isAntiAlias = true

        bluePaint = Paint()
        bluePaint?.color = Color.BLUE
        bluePaint?.strokeWidth = 2f * DisplayUtils.getDensity(context)

        yellowPaint = Paint()
        yellowPaint?.color = Color.YELLOW
        yellowPaint?.strokeWidth = 2f * DisplayUtils.getDensity(context)

        val text = "180"
        val rect = Rect()
        boldPaint!!.getTextBounds(text, 0, text.length, rect)

        textW = rect.width()
        textH = rect.height()

        rectPaint!!.strokeWidth = 0f
        nullRectPaint!!.color = Color.TRANSPARENT
    }


    private fun drawLine(c: Canvas, bitWidth: Float, bitHeight: Float) {
        // The bottom edge is truncated to whole pixels, so drawHigh is an integer pixel height.
        val drawBottom = (bitHeight - yOffsetBottom).toInt().toFloat()
        drawHigh = (drawBottom - yOffsetTop).toInt()

        // 120 vertical cells and 240 horizontal cells; for example, a drawHigh of 600 gives 5 px
        // per row cell.
        yDpiCell = drawHigh / 120.toFloat()
        xDpiCell = bitWidth / 240
        c.drawRect(0f, yOffsetTop, bitWidth, bitHeight - yOffsetBottom, whitePaint!!)
        run {
            var x = 0f
            var count = 0f
            // Thin vertical lines fall on every 10th cell, and a bold line is drawn over every
            // 40th, so a 240-cell width gets bold lines at cells 0, 40, 80 and so on up to 240.
            while (x <= bitWidth) {
                if (count % 10 == 0f) {
                    c.drawLine(x, yOffsetTop, x, drawBottom, smallPaint!!)
                    if (count % 40 == 0f) c.drawLine(x, yOffsetTop, x, drawBottom, boldPaintLine!!)
                }
                x += xDpiCell
                count += 1f
            }
        }
        val middle = bitWidth / 2
        var y = 0f
        var count = 0f
        var value = 0
        // The extra pixel lets the bottom row still draw when float steps land slightly past
        // drawHigh. Thin lines fall every 5 cells, and bold lines and labels every 20.
        while (y <= drawHigh + 1) {
            if (count % 5 == 0f) {
                if (count % 20 == 0f) {
                    c.drawLine(0f, y + yOffsetTop, bitWidth, y + yOffsetTop, smallPaint!!)
                    c.drawLine(0f, y + yOffsetTop, bitWidth, y + yOffsetTop, boldPaintLine!!)
                } else {
                    c.drawLine(0f, y + yOffsetTop, bitWidth, y + yOffsetTop, smallPaint!!)
                }
                if (count % 20 == 0f) {
                    // The white oval masks the grid lines so the label stays readable; it spans
                    // twice textW across and twice textH down, centred on the row.
                    c.drawOval(
                        RectF(
                            middle - textW,
                            y + yOffsetTop - textH,
                            middle + textW,
                            y + yOffsetTop + textH
                        ), whitePaint!!
                    )

                    boldPaint?.flags = Paint.ANTI_ALIAS_FLAG

                    val fontMetrics: Paint.FontMetricsInt? = boldPaint?.fontMetricsInt
                    val top = y + yOffsetTop - textH
                    val bottom = y + (yOffsetTop + textH) - top
                    // Here bottom is the oval height (2 * textH), so this baseline centres the
                    // font's top-to-bottom box vertically inside the oval.
                    val baseLine: Int = (top + (bottom - fontMetrics!!.bottom + fontMetrics.top) / 2 - fontMetrics.top).toInt()
                    boldPaint?.textAlign = Paint.Align.CENTER
                    // Labels count down by 20 from 200 at the top row; the rows at cells 0, 20 and
                    // so on up to 120 get 200, 180, 160, 140, 120, 100 and 80.
                    c.drawText(
                        "" + (200 - 20 * value), middle,
                        baseLine.toFloat(),
                        boldPaint!!
                    )
                    value += 1
                }
            }
            y += yDpiCell
            count += 1
        }
        // Shades the band between cells 40 and 80, which are the rows labelled 160 and 120.
        c.drawRect(
            0F,
            yOffsetTop + yDpiCell * 40,
            bitWidth,
            yOffsetTop + yDpiCell * 80,
            rectPaint!!
        )
        try {
            // Writes the grid as reviewback.png in the share directory; file errors are only
            // printed, and the grid stays on hrBitmap either way.
            val fos = FileOutputStream(FileUtils.getShareDir() + "/reviewback.png")
            hrBitmap?.compress(Bitmap.CompressFormat.PNG, 100, fos)
            fos.flush()
            fos.close()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }


    /**
     * Each sample in list is plotted one column apart, and moveList is read at the same index, so
     * it must hold at least as many entries as list.
     */
    fun createShareWaveBitmap(
        context: Context,
        list: List<Int>,
        moveList: List<Int>,
        avHr: Int,
        dateString: String
    ): Bitmap {
        initPaint(context)

        c = Canvas()
        yOffsetBottom = DisplayUtils.yOffsetBottom
        yOffsetTop = DisplayUtils.yOffsetBottom
        val hrbmp = BitmapFactory.decodeResource(
            context.resources,
            R.drawable.share_wavegraph
        )
        val motionbmp1 =
            BitmapFactory.decodeResource(context.resources, R.drawable.listener_movement)

        val movelistenerx = (motionbmp1.height / 2).toFloat()
        val movelistenery = (motionbmp1.width / 2).toFloat()
        val bitHeight = hrbmp.height.toFloat()
        val bitWidth = hrbmp.width.toFloat()
        // This local scale overrides the companion field: 120 value units fit between a 60 px top
        // margin and a 90 px bottom margin.
        val yDpiCell = (bitHeight - 60f - 90f) / 120
        var xCount = 1f
        // Sets how many samples share one of the 240 width cells: 1 up to 240 samples, 2 up to
        // 480, 4 up to 960, 8 up to 1920, and 12 above that.
        if (list.size > 240 && list.size in 241..480)
            xCount = 2f
        else if (list.size > 480 && list.size in 481..960)
            xCount = 4f
        else if (list.size > 960 && list.size in 961..1920)
            xCount = 8f
        else if (list.size > 1920)
            xCount = 12f

        val x_offset = 5f * xCount
        // For example, 600 samples give an xCount of 4, so each sample advances width/960 and the
        // trace fills 600/960 of the width.
        val xDpiCell = bitWidth / 240f / xCount

        val h = bitHeight.toInt()
        val bitmap = if (xDpiCell * list.size < bitWidth - 100) {
            Bitmap.createBitmap(bitWidth.toInt(), bitHeight.toInt(), Bitmap.Config.ARGB_8888)
        } else {
            Bitmap.createBitmap(bitWidth.toInt(), bitHeight.toInt(), Bitmap.Config.ARGB_8888)
        }

        c?.setBitmap(bitmap)
        c?.drawRect(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat(), whitePaint!!)

        var cx = 0
        var cy = 0
        // Tiles the background from x = 0 in steps of its own width while the counter stays below
        // the width ratio plus one.
        while (cy < bitmap.width / hrbmp.width.toFloat() + 1) {   //draw background
            c?.drawBitmap(hrbmp, cx.toFloat(), 0f, boldPaint)
            cx += (hrbmp.width)
            cy++
        }

        smallPaint!!.color = Color.rgb(220, 104, 140)
        smallPaint!!.apply {
            isAntiAlias = true
        }

        smallPaint!!.color = Color.argb(70, 232, 84, 133)

        // These text sizes are raw pixels and are not scaled by density, unlike the sizes set in
        // initPaint.
        boldPaint!!.textSize = 30f
        val res = context.resources
        val hr_str = (res.getString(R.string.app_av_hr) + ":$avHr" + res.getString(R.string.app_count_min))
        c?.drawText(hr_str, 5 * DisplayUtils.getDensity(context), textH +20f, boldPaint!!)

        boldPaint!!.textSize = 21F

        c?.drawText(
            res.getString(R.string.app_time) + " :" + dateString,
            10F,
            h - 25.toFloat(),
            boldPaint!!
        )
        // Label built from x_offset, which is 5 * xCount, followed by a string resource.
        c?.drawText(
            "$x_offset" + res.getString(R.string.app_second_count),
            10F,
            h - 50.toFloat(),
            boldPaint!!
        )

        if (list.isNotEmpty()) {
            var startx = 0f
            var first = true
            var stopY = 500f
            for (i in 0 until list.size) {
                var y = list[i].toFloat()
                val motion = moveList[i].toFloat()
                // Only samples from index 2 onward with values in 80..209 are plotted, and value
                // 80 maps to 90 px above the bottom. Any other sample breaks the line, so the next
                // plotted point starts a new segment.
                if ((i >= 2) && y >= 80 && y < 210) {
                    y = bitHeight - (y - 80) * yDpiCell - 90f
                    // At the start of a segment, stopY takes the point's own height, so the first
                    // segment is a flat stub one column wide.
                    if (first) {
                        stopY = y
                        first = false
                    }

                    c?.drawLine(startx - xDpiCell, stopY, startx, y, bluePaint!!)

                    stopY = y

                } else {
                    first = true
                }
                // The movement icon is centred using half its dimensions and raised 10 px. For
                // plotted samples y is the mapped position; otherwise it is the raw reading.
                if(motion == 1f)
                    c?.drawBitmap(motionbmp1, startx - movelistenerx, y - movelistenery - 10f, bluePaint!!)


                // The column advances for every sample, including skipped ones, so gaps keep their
                // width on the time axis.
                startx += xDpiCell
            }
        }
        return bitmap
    }
}
