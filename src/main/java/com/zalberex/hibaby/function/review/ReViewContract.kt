/*
 * Defines the contract between the review screen's view, its tip-message provider and its
 * presenter. The view only receives results: list content, the empty state, playback progress, and
 * download and delete outcomes. The presenter takes the user's actions, such as refreshing,
 * paging, playing, seeking, deleting and downloading records. Tip-message methods return strings
 * rather than showing them, so display is left to the caller.
 */
package com.zalberex.hibaby.function.review

import android.content.Context

import com.zalberex.hibaby.common.BaseContract
import com.zalberex.hibaby.common.sql.ShareDataVo
import com.zalberex.hibaby.common.sql.SqlDataVo

interface ReViewContract {
    interface IView : BaseContract.IView {
        fun showListData()
        fun showListViewEmpty()

        /**
         * Local and server records arrive together, as two separate lists in one call.
         */
        fun setListData(localList: ArrayList<ShareDataVo>, serverList: ArrayList<ShareDataVo>)

        fun updatePlayingUI()
        fun resetPlayingUI()

        fun downloadSuccess(vo: ShareDataVo)
        fun downloadFailure(vo: ShareDataVo, msg: String)

        fun deleteRecordSuccess(dataVo: ShareDataVo)
        fun deleteRecordFailure()
    }

    interface ITipMessage : BaseContract.ITipMessage {
        fun showReviewOpenDbError(): String
        fun showDeleteRecordSuccess(): String
    }

    interface IPresenter {

        fun initPresenter(context: Context)

        fun hasSQLData(fileName: String): Boolean
        fun getSQLData(fileName: String): SqlDataVo

        fun refreshData()

        fun loadMoreData()

        fun stopPlay()
        fun changePlayFile(fileName: String)
        fun seekTo(offset: Int)
        fun currentFileLength(fileName: String): Long

        fun getFileName(shareId: Int): String
        fun deleteItem(dataVo: ShareDataVo)
        fun downloadInfo(shareInfo: ShareDataVo)
        /**
         * The argument is nullable, so a caller can ask for the whole local list with nothing left
         * out.
         */
        fun getLocalListExcept(vo: ShareDataVo?): ArrayList<ShareDataVo>
        fun release()

        fun playLogic()
        fun addRecord(shareInfo: ShareDataVo)
    }

}
