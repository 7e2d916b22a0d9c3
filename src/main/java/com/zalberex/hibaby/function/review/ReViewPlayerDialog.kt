/*
 * Full-width dialog that draws a recording's saved values as a scrollable trace and runs playback
 * through a listener supplied by the caller. initDialog must run before showDialog: it requests a
 * title-less window, inflates the layout, builds the drawing view from the record's value and move
 * lists, and starts playback of the given file. Each updatePlayingUI call shifts the trace left by
 * one cell, and resetPlayingUI returns it to the start. The user's scrolling is turned into seek
 * offsets. Closing clears the drawing view and stops playback, so later UI calls do nothing.
 */
package com.zalberex.hibaby.function.review

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout

import com.zalberex.hibaby.R
import com.zalberex.hibaby.common.sql.SqlDataVo
import com.zalberex.hibaby.function.share.ShareActivity
import com.zalberex.hibaby.utils.DisplayUtils
import com.zalberex.hibaby.view.HrDrawReviewView
import com.zalberex.hibaby.view.HrLayoutReview
import com.zalberex.hibaby.view.ReViewScrollView
import com.tandong.sa.bv.BelowView

class ReViewPlayerDialog(val activity: Activity) : Dialog(activity, R.style.review_dialog),
        ReViewScrollView.ScrollViewListener {
    private var hrDrawReview: HrDrawReviewView? = null
    private var scrollView: ReViewScrollView? = null
    private var play: View? = null

    private var functionListener: ReViewPlayerDialogFunctionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    fun initDialog(sqlDataVo: SqlDataVo, fileHr: Int, fileLength: Long, fileName: String, dateString: String, function: ReViewPlayerDialogFunctionListener) {
        val shareView = View.inflate(activity, R.layout.layout_review_dialog, null)
        val mList = sqlDataVo.value
        //声音文件数据大小
        val voiceSize = mList.size

        // Android accepts window feature requests only before content is added, so this call comes
        // before addContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setCanceledOnTouchOutside(false)
        addContentView(shareView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        val bgLayout = shareView.findViewById<LinearLayout>(R.id.reviewDialogBgLayout)
        val reviewHrLayout = shareView.findViewById<HrLayoutReview>(R.id.reviewHrLayout)

        scrollView = shareView.findViewById(R.id.reviewDialogScroll)
        if (scrollView != null) {
            scrollView!!.setScrollViewListener(this)
        }

        functionListener = function

        // The drawing view is sized from the number of values and is attached to the background
        // layout before its data is assigned.
        hrDrawReview = HrDrawReviewView(activity, voiceSize)
        bgLayout.addView(hrDrawReview)

        reviewHrLayout.length = fileLength
        reviewHrLayout.fileHr = fileHr

        hrDrawReview?.list = sqlDataVo.value
        hrDrawReview?.move = sqlDataVo.move
        hrDrawReview?.invalidate()
        // The header layout takes its speedScale from the drawing view's curScaleX, which is read
        // only after the lists are set.
        reviewHrLayout.speedScale = hrDrawReview!!.curScaleX
        reviewHrLayout.invalidate()

        initDialogEvent(shareView, this, fileName, hrDrawReview!!.list, hrDrawReview!!.move, dateString, fileHr)

        // Playback of the file is requested as soon as setup ends, before the dialog is shown.
        if (functionListener != null) {
            functionListener!!.changePlayFile(fileName)
        }
    }

    fun showDialog() {
        show()
        val dm = DisplayMetrics()
        val m = activity.windowManager
        m.defaultDisplay.getMetrics(dm)
        // Setting the layout after show() applies it to the window that now exists. The width
        // becomes the display width, and the height stays at whatever the window attributes hold.
        window!!.setLayout(dm.widthPixels, window!!.attributes.height)
    }

    /**
     * Each call moves the trace left by xDpiCell pixels. It returns early once closeDialog has
     * cleared the view.
     */
    fun updatePlayingUI() {
        if (hrDrawReview == null)
            return
        hrDrawReview?.offsetX = hrDrawReview?.offsetX!!.minus(hrDrawReview!!.xDpiCell)
        //每个点的像素个数
        hrDrawReview?.invalidate()
    }

    /**
     * Puts the trace offset and the scroll position back at the start and shows the play button
     * again. It does nothing after the dialog is closed.
     */
    fun resetPlayingUI() {
        if (hrDrawReview != null) {
            hrDrawReview!!.offsetX = 0f
            hrDrawReview!!.invalidate()
            if (play != null) {
                play!!.visibility = View.VISIBLE
            }
            if (scrollView != null) {
                scrollView!!.scrollTo(0, 0)
            }
        }
    }

    /**
     * 实现HorizontalScrollViewListener接口，实现对应的onScrollChanged事件处理方法
     */
    override fun onScrollChanged(scrollView: ReViewScrollView, x: Int, y: Int,
                                 oldx: Int, oldy: Int) {
        var scrollX = x
        if (hrDrawReview == null)
            return

        // Scrolling is clamped to 10 pixels short of newLengthPix, and the view is scrolled back
        // if it went further.
        if (scrollX >= hrDrawReview!!.newLengthPix - 10) {
            scrollView.scrollTo(hrDrawReview!!.newLengthPix - 10, y)
            scrollX = hrDrawReview!!.newLengthPix - 10
        }
        // Converts pixels to a seek offset: the number of cells scrolled, times 1000, halved. For
        // example, scrollX 300 with xDpiCell 3 gives 300 / 3 * 1000 / 2 = 50000.
        val offset = (scrollX / hrDrawReview!!.xDpiCell * 1000 / 2).toInt()

        // A manual scroll clears the drawing offset and shows the play button, then passes the
        // offset to the listener.
        hrDrawReview!!.offsetX = 0f
        hrDrawReview!!.invalidate()
        if (play != null) {
            play!!.visibility = View.VISIBLE
        }

        if (functionListener != null) {
            functionListener!!.seekTo(offset)
        }
    }

    private fun initDialogEvent(dialogView: View, dialog: Dialog, fName: String, mList: ArrayList<Int>, mMove: ArrayList<Int>, shareDate: String, fileHr: Int) {
        val closeHr = dialogView.findViewById<ImageView>(R.id.reviewCloseHR)
        closeHr.setOnClickListener { closeDialog(dialog) }

        // Any dismissal goes through closeDialog, not only a tap on the close button.
        dialog.setOnDismissListener { closeDialog(dialog) }

        play = dialogView.findViewById(R.id.reviewPlay)
        play?.visibility = View.VISIBLE
        // The play button stays hidden while playing and reappears on reset or scroll; what
        // playLogic does is up to the listener.
        play?.setOnClickListener {
            play?.visibility = View.INVISIBLE

            if (functionListener != null) {
                functionListener!!.playLogic()
            }
        }

        //分享监听
        val reViewShareButton = dialogView.findViewById<ImageView>(R.id.reviewShare)
        reViewShareButton.setOnClickListener { v -> showShare(v, fName, mList, mMove, shareDate, fileHr) }
    }

    /**
     * 执行分享
     */
    private fun showShare(v: View, fName: String, mList: ArrayList<Int>, mMove: ArrayList<Int>, shareDate: String, fileHr: Int) {
        if (functionListener != null) {
            functionListener!!.stopPlay()
        }

        val mBelowView = BelowView(v.context, R.layout.layout_share_blv)
        mBelowView.showBelowView(v, true, (-10 * DisplayUtils.getDensity(v.context)).toInt(), 0)
        val belowView = mBelowView.belowView
        val lsn = View.OnClickListener { view ->
            when (view.id) {
                R.id.shareWechat //微信
                -> ShareActivity.openShare(v.context, fName, mList, mMove, 1, shareDate, fileHr)
                R.id.shareWechatmoments //朋友圈
                -> ShareActivity.openShare(v.context, fName, mList, mMove, 2, shareDate, fileHr)
                R.id.shareQQ //QQ
                -> ShareActivity.openShare(v.context, fName, mList, mMove, 4, shareDate, fileHr)
                R.id.shareQZone //QQ空间
                -> ShareActivity.openShare(v.context, fName, mList, mMove, 5, shareDate, fileHr)
                R.id.shareSina //新浪微博
                -> ShareActivity.openShare(v.context, fName, mList, mMove, 3, shareDate, fileHr)
            }
        }

        belowView.findViewById<View>(R.id.shareWechat).setOnClickListener(lsn)

        belowView.findViewById<View>(R.id.shareWechatmoments).setOnClickListener(lsn)

        belowView.findViewById<View>(R.id.shareSina).setOnClickListener(lsn)

        belowView.findViewById<View>(R.id.shareQQ).setOnClickListener(lsn)

        belowView.findViewById<View>(R.id.shareQZone).setOnClickListener(lsn)
    }

    private fun closeDialog(dialog: Dialog) {
        // With the drawing view cleared, updatePlayingUI, resetPlayingUI and onScrollChanged all
        // return early from now on.
        hrDrawReview = null

        // Playback stops however the dialog closes: the back key dismisses it before this runs.
        if (functionListener != null) {
            functionListener!!.stopPlay()
        }

        // dismiss() below fires the dismiss listener, which re-enters here. isShowing is false by
        // then, so dismiss is not repeated.
        if (dialog.isShowing) {
            dialog.dismiss()

            play = null
        }
    }

    /**
     * Implemented by the host to carry out playback actions for the dialog.
     */
    interface ReViewPlayerDialogFunctionListener{
        fun dismiss()
        fun stopPlay()
        fun changePlayFile(fileName: String)
        fun seekTo(offset: Int)
        fun playLogic()
    }
}
