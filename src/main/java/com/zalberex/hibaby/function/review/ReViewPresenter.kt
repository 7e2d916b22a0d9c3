/*
 * Keeps two lists for the review screen, every local record not yet shared and the server pages
 * loaded so far, and hands both to the view after each change. Playback works in steps:
 * changePlayFile loads a file, playLogic starts it and posts playingTick on the main looper, and
 * the tick moves the view's trace until the player stops. stopPlay clears the prepared flag, so
 * the next playLogic or seekTo reloads playFileName first. initPresenter must run before
 * refreshData, loadMoreData or downloadInfo, since those use the lateinit context. A download
 * fetches beat data first, then audio.
 */
package com.zalberex.hibaby.function.review

import android.content.Context
import android.os.Handler
import android.os.Looper

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.zalberex.hibaby.common.BaseHttpStringCallback
import com.zalberex.hibaby.common.function.audio.Player
import com.zalberex.hibaby.common.sql.LocalDbFunctionHelper
import com.zalberex.hibaby.common.sql.ShareDataVo
import com.zalberex.hibaby.common.sql.SqlDataVo
import com.zalberex.hibaby.function.review.ReviewPage.ServerRecordList
import com.zalberex.hibaby.function.review.UploadCenter.DownloadCallBack
import com.zalberex.hibaby.function.review.UploadCenter.DownloadCenter
import com.zalberex.hibaby.utils.BaseResponseModel
import com.zalberex.hibaby.utils.CommonUtils
import com.zalberex.hibaby.utils.HiBabyConst
import com.zalberex.hibaby.utils.XXTEA
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response

/**
 * @brief 回看功能实现：记录列表（本地未上传 + 服务器）、播放、下载、删除
 */
class ReViewPresenter(
    private val reViewView: ReViewContract.IView,
    private val reViewMessage: ReViewContract.ITipMessage
) : ReViewContract.IPresenter {

    companion object {
        /**
         * One stored sample covers 500 ms (the listener saves one every 500 ms), and each
         * updatePlayingUI moves the trace by one sample.
         */
        private const val PLAY_TICK = 500L
    }

    /**
     * One database helper serves list loading, file-name lookup by share id, deletion and
     * addRecord.
     */
    private val sql = LocalDbFunctionHelper()
    private val player = Player()
    /**
     * Bound to the main looper, so playingTick's view calls run on the UI thread whatever thread
     * posted it.
     */
    private val playHandler = Handler(Looper.getMainLooper())
    /**
     * Set only by initPresenter; requestServerList and downloadInfo read it, so calling them
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var context: Context

    // 本地未上传的记录（全部）
    private var localList = ArrayList<ShareDataVo>()
    // 服务器记录（已加载的页）
    private var serverList = ArrayList<ShareDataVo>()
    // 服务器记录已加载到的页, 从1开始
    private var serverPage = 1

    /**
     * Empty until changePlayFile runs; playLogic and seekTo reload this name after a stop.
     */
    private var playFileName = ""
    // false after a stop: the player must load the file again before it can start or seek
    private var prepared = false

    /**
     * 播放中每个周期刷新界面, 播放结束后复位界面
     */
    private val playingTick = object : Runnable {
        // Re-posts itself only while the player reports playing, so the chain ends at the first
        // check after playback stops. A 10 s file gives about 20 updates, one per 500 ms sample.
        override fun run() {
            // A null player compares as not playing, so it resets the UI and ends the chain.
            if (player.player?.isPlaying == true) {
                reViewView.updatePlayingUI()
                playHandler.postDelayed(this, PLAY_TICK)
            } else {
                reViewView.resetPlayingUI()
            }
        }
    }

    override fun initPresenter(context: Context) {
        this.context = context
    }

    override fun hasSQLData(fileName: String): Boolean {
        return sql.tableIsExist(fileName)
    }

    override fun getSQLData(fileName: String): SqlDataVo {
        return sql.returnData(fileName)
    }

    /**
     * Reloads every unshared local record (the upload tip counts them all) and the first page of
     * the user's server records.
     */
    override fun refreshData() {
        // Passing the full count as the size of page 1 makes this one call return every local row.
        localList = sql.getLocalInfo(1, sql.checkAllCount())
        // The local records show at once; the server page follows when it arrives.
        reViewView.setListData(localList, serverList)
        requestServerList(1)
    }

    /**
     * serverPage only advances when a page arrives, so after a failed request a retry asks for the
     * same page again.
     */
    override fun loadMoreData() {
        requestServerList(serverPage + 1)
    }

    /**
     * 获取服务器记录列表, 每页10条; page 1 replaces the loaded records, later pages are appended.
     */
    private fun requestServerList(page: Int) {
        // Token and page go out as JSON, encrypted and Base64-encoded, in the single query
        // parameter "i".
        val body: HashMap<String, Any?> = hashMapOf("token" to CommonUtils.getUserToken(), "page" to page)
        val encryptData: String = XXTEA.encryptToBase64String(JSON.toJSONString(body), "XXTEA_KEY_PLACEHOLDER")
        OkGo.get<String>(HiBabyConst.getRecordList())
            .params("i", encryptData)
            .execute(object : BaseHttpStringCallback(context) {
                override fun onSuccess(response: Response<String>) {
                    try {
                        val responseModel = JSONObject.parseObject(response.body(), BaseResponseModel::class.java)
                        if (responseModel.err == 0) {
                            val listResponse = JSONObject.parseObject(responseModel.data, ServerRecordList::class.java)
                            val records = JSON.parseArray(listResponse.list, ShareDataVo::class.java)
                            // Page 1 builds a new list, so after a refresh the 20 records of pages
                            // 1 and 2 drop back to the 10 of page 1.
                            if (page == 1) {
                                serverList = ArrayList(records)
                            } else {
                                serverList.addAll(records)
                            }
                            serverPage = page
                            reViewView.setListData(localList, serverList)
                        } else {
                            reViewView.showViewToast(responseModel.msg)
                        }
                    } catch (e: Exception) {
                        reViewView.showViewToast("服务器异常")
                    }
                }

                override fun onMessageError(errorMessage: String?, response: Response<String>?) {
                    // A null message gives an empty toast text.
                    reViewView.showViewToast(errorMessage ?: "")
                }
            })
    }

    override fun stopPlay() {
        // The pending tick is removed first, so it cannot update the UI after the stop.
        playHandler.removeCallbacks(playingTick)
        player.stopPlay()
        prepared = false
        reViewView.resetPlayingUI()
    }

    override fun changePlayFile(fileName: String) {
        // Stops the current file and loads the new one without starting it. prepared is set to
        // true, so the next playLogic plays this file at once.
        playHandler.removeCallbacks(playingTick)
        player.stopPlay()
        player.setFile(fileName)
        playFileName = fileName
        prepared = true
    }

    /**
     * @param offset 播放位置, 毫秒
     */
    override fun seekTo(offset: Int) {
        // After a stop, the file is loaded again before seeking.
        if (!prepared) {
            player.setFile(playFileName)
            prepared = true
        }
        player.player?.seekTo(offset)
    }

    override fun currentFileLength(fileName: String): Long {
        return CommonUtils.getPCMFileLength(fileName)
    }

    override fun getFileName(shareId: Int): String {
        return sql.getBRDFileName(shareId)
    }

    override fun deleteItem(dataVo: ShareDataVo) {
        var name = dataVo.brdFileName
        // 服务器记录的本地文件名按shareId查找
        if (dataVo.id > 0) {
            name = sql.getBRDFileName(dataVo.id)
        }
        try {
            CommonUtils.deleteRecordData(name, sql)
        } catch (e: Exception) {
            e.printStackTrace()
            reViewView.showViewToast(reViewMessage.showReviewOpenDbError())
            reViewView.deleteRecordFailure()
            // The early return keeps the success toast and deleteRecordSuccess from following a
            // failure.
            return
        }
        reViewView.showViewToast(reViewMessage.showDeleteRecordSuccess())
        reViewView.deleteRecordSuccess(dataVo)
    }

    /**
     * Fetches the beat data into the local database, then the audio, and reports to the view
     * (possibly from a background thread).
     */
    override fun downloadInfo(shareInfo: ShareDataVo) {
        reViewView.showViewLoadingDialog()
        // A new DownloadCenter is made for each call.
        val downloadCenter = DownloadCenter(context)
        downloadCenter.downloadBrd(shareInfo, object : DownloadCallBack {
            override fun downloadSuccess() {
                // Audio is fetched only after the beat data succeeds. A failure at either step
                // goes to the view's downloadFailure with the same record.
                downloadCenter.downloadMp3(shareInfo, object : DownloadCallBack {
                    override fun downloadSuccess() {
                        reViewView.downloadSuccess(shareInfo)
                    }

                    override fun downloadFailure(msg: String) {
                        reViewView.downloadFailure(shareInfo, msg)
                    }
                })
            }

            override fun downloadFailure(msg: String) {
                reViewView.downloadFailure(shareInfo, msg)
            }
        })
    }

    override fun getLocalListExcept(vo: ShareDataVo?): ArrayList<ShareDataVo> {
        // Removes every local record whose brdFileName matches vo, and keeps the result as
        // localList, so later setListData calls leave it out too. For A, B, C with vo B, this
        // gives A, C. A null vo keeps all of them in a new copy.
        localList = ArrayList(localList.filter { vo == null || it.brdFileName != vo.brdFileName })
        return localList
    }

    override fun release() {
        // The tick is removed before the player stops and is released.
        playHandler.removeCallbacks(playingTick)
        player.stopPlay()
        player.player?.release()
    }

    override fun playLogic() {
        if (!prepared) {
            player.setFile(playFileName)
            prepared = true
        }
        player.play()
        // Clearing any queued tick before posting keeps a single chain, so repeated play calls do
        // not make two ticks advance the trace at double speed.
        playHandler.removeCallbacks(playingTick)
        playHandler.postDelayed(playingTick, PLAY_TICK)
    }

    override fun addRecord(shareInfo: ShareDataVo) {
        sql.addServerInfo(shareInfo)
    }
}
