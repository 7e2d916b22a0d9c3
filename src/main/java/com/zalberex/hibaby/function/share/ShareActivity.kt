/*
 * Share screen that acts as the view for a presenter. On create it reads the intent extras written
 * by openShare and passes them to the presenter. If the presenter reports no saved share info, it
 * starts one background thread that sets up the OSS client and runs three uploads in order. Click
 * handlers preview the wave image, send the typed text to the server, or close the screen. The
 * presenter then calls back into this activity for progress, dialogs and toasts, and the toasts
 * and loading dialogs are posted to the UI thread.
 */
package com.zalberex.hibaby.function.share

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore

import cn.jiguang.analytics.android.api.CountEvent
import cn.jiguang.analytics.android.api.JAnalyticsInterface

import com.bumptech.glide.Glide
import com.zalberex.hibaby.R
import com.zalberex.hibaby.common.BaseActivity
import com.zalberex.hibaby.common.function.preview.ImagePreviewActivity
import kotlinx.android.synthetic.main.activity_share.*

class ShareActivity : BaseActivity(), ShareContract.IView {
    /**
     * 上传提示
     */
    private var uploadProgress: ProgressDialog? = null

    // Built during field initialization; the tip only keeps the context and reads resources when a
    // message is asked for, so creating it before onCreate works.
    private val tip: ShareContract.ITipMessage = ShareTipMessage(this)
    // Created before onCreate with no share data; initPresenter supplies the data later, so no
    // presenter call may come before it.
    private var present: ShareContract.IPresenter = SharePresenter(this, tip)

    override fun showImageSelectAction() {
        //显示图片选择
        val intent = Intent(
            Intent.ACTION_PICK,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        )
        intent.setDataAndType(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            "image/*"
        )
        // The picked image comes back tagged with INTENT_IMAGE_REQUEST.
        startActivityForResult(intent, INTENT_IMAGE_REQUEST)

    }

    override fun showImagePreViewImage(path: String) {
        ImagePreviewActivity.open(this, "file://$path")
    }

    override fun showShareImage(bitmap: Bitmap?) {
        // A null bitmap clears the image view.
        shareWaveImage?.setImageBitmap(bitmap)
    }

    override fun finishView() {
        finish()
    }

    override fun getContext(): Context {
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share)

        // Must run before getShareInfo and the uploads, because they depend on the data handed
        // over here.
        initPresenter()
        //判断是否之前已经保存有分享信息，如果没有则上传，有的话跳过
        val shareInfo = present.getShareInfo()
        // A missing record or an id of 0 counts as never uploaded; otherwise the earlier upload is
        // reused and nothing is sent again.
        if (shareInfo == null || shareInfo.id == 0) {
            //上传分享资源
            Thread {
                // The client is set up first because the three uploads that follow depend on it.
                // The presenter's callbacks can arrive on this worker thread.
                present.initOSSClient(this)
                present.uploadImage()
                present.uploadAudio()
                present.uploadBRD()
            }.start()
        }

        //显示分享显示
        shareWaveImage.setOnClickListener {
            val path = present.getWaveImagePath()

            showImagePreViewImage(path)
        }

        //发送
        shareSend.setOnClickListener {
            present.uploadInfoToServer(shareText.text.toString())
            // The analytics event is logged on every tap, whatever the upload outcome.
            val event = CountEvent("share")
            JAnalyticsInterface.onEvent(this, event)
        }
        //返回
        nav_back.setOnClickListener {
            finish()
        }

    }

    override fun showShareImagePath(path: String?) {
        Glide.with(applicationContext)
            .load(path)
            .into(shareWaveImage)
    }

    override fun showUploadProgress(totalSize: Long, progress: Long) {
        uploadProgress?.max = totalSize.toInt()
        uploadProgress?.progress = progress.toInt()

        // An equal pair, such as 2048 of 2048, means the transfer is done, so the message switches
        // to the waiting text while the server finishes.
        if (totalSize == progress) {
            uploadProgress?.setMessage(resources.getString(R.string.share_upload_waiting))
        }
    }

    override fun showViewLoadingDialog() {

        // Closes the base loading dialog first, so only the new progress dialog is on screen.
        dismissLoadingDialog()

        uploadProgress = ProgressDialog(this)

        uploadProgress?.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)

        uploadProgress?.setMessage(resources.getString(R.string.share_uploading))

        // Not cancelable, so the user cannot dismiss it while the upload is running.
        uploadProgress?.setCancelable(false)

        uploadProgress?.show()
    }

    override fun showViewLoadingDialog(title: String, message: String) {
        // Posted through a view so the dialog opens on the UI thread even when the upload thread
        // calls this.
        shareText.post {
            showLoadingDialog(title, message)
        }
    }

    override fun dismissViewLoadingDialog() {
        // The reference is cleared only when the dialog was showing; the base loading dialog is
        // closed in either case.
        if (uploadProgress?.isShowing == true) {
            uploadProgress?.dismiss()
            uploadProgress = null
        }
        dismissLoadingDialog()
    }

    override fun showViewToast(message: String?) {
        shareText.post {
            showToast(message)
        }
    }

    companion object {

        private const val INTENT_FILE_NAME = "share_file_name"
        private const val INTENT_DATA = "share_data"
        private const val INTENT_MOVE_DATA = "share_move_data"
        private const val INTENT_DATE_TIME = "share_date_time"
        private const val INTENT_AV_HR = "share_av_hr"
        private const val INTENT_SHARE_TYPE = "share_type"
        /**
         * 需要startActivityForResult 的信息头
         */
        private const val INTENT_IMAGE_REQUEST = 0x800

        /**
         * Writes extras under the same keys that initPresenter reads back, so any key change must
         * be made in both places.
         */
        fun openShare(
            context: Context,
            fileName: String,
            list: ArrayList<Int>,
            move: ArrayList<Int>,
            type: Int,
            dateString: String,
            fileHr: Int
        ) {
            val intent = Intent(context, ShareActivity::class.java)
            intent.putExtra(INTENT_FILE_NAME, fileName)
            intent.putIntegerArrayListExtra(INTENT_DATA, list)
            intent.putIntegerArrayListExtra(INTENT_MOVE_DATA, move)
            intent.putExtra(INTENT_DATE_TIME, dateString)
            intent.putExtra(INTENT_AV_HR, fileHr)
            intent.putExtra(INTENT_SHARE_TYPE, type)
            context.startActivity(intent)
        }
    }

    /**
     * 获取输入中的数据
     */
    private fun initPresenter() {

        val fileName = intent.getStringExtra(INTENT_FILE_NAME)
        val list = intent.getIntegerArrayListExtra(INTENT_DATA)
        val move = intent.getIntegerArrayListExtra(INTENT_MOVE_DATA)
        // A missing share type or hr value falls back to 0.
        val type = intent.getIntExtra(INTENT_SHARE_TYPE, 0)//默认值
        val date = intent.getStringExtra(INTENT_DATE_TIME)
        val fileHr = intent.getIntExtra(INTENT_AV_HR, 0)

        present.initPresenter(this, fileName, list, move, type, date, fileHr)
    }

}
