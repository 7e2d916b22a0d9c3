/*
 * MVP contract made of three interfaces. ITipMessage returns localized strings, IView receives UI
 * callbacks, and IPresenter runs the share work. The activity implements IView and drives
 * IPresenter, while the presenter reports back through IView and takes its message text from
 * ITipMessage. The activity calls initPresenter first, then initOSSClient before the upload
 * methods.
 */
package com.zalberex.hibaby.function.share

import android.content.Context
import android.graphics.Bitmap

import com.zalberex.hibaby.common.BaseContract
import com.zalberex.hibaby.common.sql.ShareDataVo

/**
 * 分享契约类接口
 */
interface ShareContract {

    interface ITipMessage : BaseContract.ITipMessage {

        fun showErrorHrDataCreate(): String
        fun showErrorWaveImageSave(): String
        fun showErrorOpenImageSelect(): String
        fun showMp3TransferError(): String

        fun showServeAddDataError(): String
        fun showServeSystemDataError(): String
        fun showShareErrorTitle(): String
        fun showPassWordError(): String
    }

    interface IView : BaseContract.IView {
        fun showShareImage(bitmap: Bitmap?)
        fun showShareImagePath(path: String?)
        fun showImageSelectAction()
        fun showImagePreViewImage(path: String)
        fun finishView()
        /**
         * The activity treats progress equal to totalSize as a finished transfer.
         */
        fun showUploadProgress(totalSize: Long, progress: Long)
    }

    interface IPresenter {
        fun initPresenter(
            context: Context,
            fileName: String,
            list: List<Int>,
            move: List<Int>,
            type: Int,
            dateString: String,
            fileHr: Int
        )

        fun initOSSClient(context: Context)
        fun uploadImage()
        fun uploadAudio()
        fun uploadBRD()
        fun getWaveImagePath(): String

        fun uploadInfoToServer(content: String)
        fun doShare(context: Context, content: String, image: String, url: String)
        /**
         * The activity starts the uploads only when this returns null or a record with id 0.
         */
        fun getShareInfo():ShareDataVo?
    }
}
