/*
 * Fragment that lists recordings from the server and from the device, with pull to refresh, load
 * more, swipe gestures and playback of a chosen record in a dialog. The presenter in present is
 * never assigned here, so it must be set from outside before onViewCreated, or initPresenter and
 * every refresh call are skipped. Refresh and load more ask the presenter for data, and the
 * presenter answers through setListData, which rebuilds dataModel and hands it to the adapter. A
 * tap goes to OnItemClickListener, which either starts a download through the presenter or calls
 * playBeatRate, and downloadSuccess later plays the downloaded record the same way. The upload
 * tip, the empty-list tip and the list contents are shared state that setListData and
 * deleteRecordSuccess keep in step.
 */
package com.zalberex.hibaby.function.review

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import cn.jiguang.analytics.android.api.CountEvent
import cn.jiguang.analytics.android.api.JAnalyticsInterface

import com.zalberex.hibaby.R
import com.zalberex.hibaby.common.BaseFragment
import com.zalberex.hibaby.common.sql.ShareDataVo
import com.zalberex.hibaby.function.review.ReviewPage.ReviewItemClickListener
import com.zalberex.hibaby.function.review.ReviewPage.ReviewPageAdapter
import com.zalberex.hibaby.function.review.UploadPage.UploadListActivity
import com.zalberex.hibaby.utils.CommonUtils
import com.zalberex.hibaby.utils.FileUtils
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.lcodecore.tkrefreshlayout.footer.BallPulseView
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView

import java.util.Date

class ReviewFragment : BaseFragment(), ReViewContract.IView,
    ReviewItemClickListener {

    /**
     * Public so the click listeners in this package can rebind rows; null until onViewCreated.
     */
    var adapter : ReviewPageAdapter? = null
    var present : ReViewContract.IPresenter? = null
    /**
     * Holds server items first and local items after them; it is cleared and refilled on each
     * setListData call.
     */
    var dataModel : ArrayList<ShareDataVo> = arrayListOf()
    /**
     * Set by playBeatRate and cleared when the dialog reports dismiss; while it is null, the
     * playing-UI callbacks do nothing.
     */
    private var reViewPlayerDialog : ReViewPlayerDialog? = null
    private var  refreshLayout: TwinklingRefreshLayout? = null
    private var uploadTipCell: RelativeLayout? = null
    private var uploadTipLB: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_review, null)
        uploadTipCell = view.findViewById(R.id.uploadTipCell)
        uploadTipLB = view.findViewById(R.id.uploadTipTF)
        refreshLayout = view.findViewById(R.id.refresh)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // activity!! throws if the fragment is not attached at this point.
        present?.initPresenter(activity!!)
        adapter = ReviewPageAdapter()
        adapter!!.setItemClickListener(this)
        requireView().findViewById<RecyclerView>(R.id.reviewListView).layoutManager = LinearLayoutManager(activity as Context)
        requireView().findViewById<RecyclerView>(R.id.reviewListView).adapter = adapter

        uploadTipCell!!.setOnClickListener {
            startActivity(Intent(activity, UploadListActivity::class.java))
        }

        // 下拉刷新  上拉加载更多
        refreshLayout!!.setEnableRefresh(true)
        refreshLayout!!.setAutoLoadMore(true)
        val footView = BallPulseView(context)
        footView.setAnimatingColor(resources.getColor(R.color.colorPrimary))
        refreshLayout!!.setBottomView(footView)
        val headerView = SinaRefreshView(context)
        headerView.setArrowResource(R.mipmap.arrow)
        refreshLayout!!.setHeaderView(headerView)
        refreshLayout!!.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout) {
                super.onRefresh(refreshLayout)
                present?.refreshData()
                // The spinner is stopped after a fixed 2000 ms, whether or not the presenter has
                // returned data by then.
                Handler().postDelayed(OnRefreshRunnable(refreshLayout), 2000)
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout) {
                super.onLoadMore(refreshLayout)
                present?.loadMoreData()
                // Load more uses the same fixed 2000 ms delay as refresh.
                Handler().postDelayed(OnLoadMoreRunnable(refreshLayout), 2000)
            }
        })
        initSwipeToDelete()
    }

    // 获取数据后更新列表
    override fun setListData(localList: ArrayList<ShareDataVo>,
                             serverList : ArrayList<ShareDataVo>) {
        // 有十条及以上数据才显示更多
        refreshLayout?.setEnableLoadmore(serverList.size >= 10)
        // Clearing first keeps repeated refreshes from doubling the list.
        dataModel.clear()
        dataModel.addAll(serverList)
        if (localList.isNotEmpty()) {
            // The age comes from the first local file name. If there is exactly one local record
            // and it is at most 30000 ms old, the tip is hidden: a record made 10 s ago hides it.
            // Two records show the tip with a count of 2.
            val timeStamp = CommonUtils.getRecordTimestamp(localList[0].brdFileName)
            val duration  = Date().time - timeStamp
            if (localList.size == 1 && duration <= 30000){
                uploadTipCell!!.visibility = View.GONE
            } else {
                uploadTipCell!!.visibility = View.VISIBLE
                uploadTipLB!!.text = "您有" + localList.size + "条数据未上传"
            }
            dataModel.addAll(localList)
        } else {
            uploadTipCell!!.visibility = View.GONE
        }
        // adapter!! means a call that arrives before onViewCreated would throw.
        adapter!!.setShareDataList(dataModel)
        if (dataModel.isEmpty()){
            showListViewEmpty()
        } else {
            showListData()
        }
    }

    // 页面切换回调
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // 不隐藏的时候刷新数据
        if (!hidden && present != null) {
            // Refreshes each time the page becomes visible again; onResume refreshes as well.
            present?.let {
                it.refreshData()
            }
        }
    }

    //删除
    private fun initSwipeToDelete() {
        ItemTouchHelper(SwipeToDeleteCallback(this)).attachToRecyclerView(requireView().findViewById(R.id.reviewListView))
    }

    override fun deleteRecordFailure() {
        // The data is unchanged, so every row is rebound from the same list.
        adapter?.notifyDataSetChanged()
    }

    override fun deleteRecordSuccess(dataVo : ShareDataVo) {
        // remove drops only the first element equal to dataVo.
        dataModel.remove(dataVo)
        adapter?.notifyDataSetChanged()
        if (dataModel.isEmpty()){
            showListViewEmpty()
        } else {
            showListData()
        }
        // Applies the same 30 s single-record rule as setListData to the local records, leaving
        // out the deleted one.
        val localList = present!!.getLocalListExcept(dataVo)
        if (localList.isNotEmpty()) {
            val timeStamp = CommonUtils.getRecordTimestamp(localList[0].brdFileName)
            val duration = Date().time - timeStamp
            if (localList.size == 1 && duration <= 30000) {
                uploadTipCell!!.visibility = View.GONE
            } else {
                uploadTipCell!!.visibility = View.VISIBLE
                uploadTipLB!!.text = "您有" + localList.size + "条数据未上传"
            }
        }  else {
            uploadTipCell!!.visibility = View.GONE
        }
    }

    // 列表选择回调
    override fun OnItemClickListener(vo: ShareDataVo?)  {
        if (present != null && vo != null){
            var brdFileName = vo.brdFileName
            // For a positive id, the file name is fetched from the presenter and written back into
            // vo before it is checked.
            if (vo.id > 0) {
                brdFileName = present!!.getFileName(vo.id)
                vo.brdFileName = brdFileName
            }
            if (brdFileName.isEmpty()){
                // With no file name, one is built from "hibaby" plus the MD5 of the user id and
                // the record time string. The record is then stored and downloaded, and playback
                // waits for downloadSuccess.
                vo.brdFileName = "hibaby" + CommonUtils.toMd5(CommonUtils.getUserId() + CommonUtils.getRecordTimeStr(vo.record_time))
                present?.addRecord(vo)
                present?.downloadInfo(vo)
                return
            }
            val mp3File = FileUtils.getMp3Dir() + vo.brdFileName + ".mp3"
            val wavFile = FileUtils.getWavDir() + vo.brdFileName + ".wav"
            // A download is needed only when neither the wav nor the mp3 file exists locally.
            if (!FileUtils.isFileExists(wavFile) && !FileUtils.isFileExists(mp3File)) {
                present?.downloadInfo(vo)
                return
            }

            // Even when a file exists, a missing stored entry for the name still triggers a
            // download.
            if (present?.hasSQLData(vo.brdFileName) == false) {
                present?.downloadInfo(vo)
            } else {
                playBeatRate(vo.brdFileName, vo.avg_rate, getDuration(vo), getRecordDateStr(vo))
            }
        }
    }

    // 文件下载相关回调
    override fun downloadFailure(vo: ShareDataVo, msg: String) {
        dismissViewLoadingDialog()
        showViewToast(msg)
    }

    override fun downloadSuccess(vo: ShareDataVo) {
        dismissLoadingDialog()
        // Posting to the list view runs the dismissal and playback on the main thread, after work
        // already queued there.
        requireView().findViewById<RecyclerView>(R.id.reviewListView).post{
            dismissViewLoadingDialog()
            playBeatRate(vo.brdFileName, vo.avg_rate, getDuration(vo), getRecordDateStr(vo))
        }
    }

    fun getRecordDateStr(vo: ShareDataVo): String {
        // Names containing "_f_" take their date from the file name; all others use record_time.
        if (vo.brdFileName.contains("_f_")) {
            return CommonUtils.getDateStringByFileName(vo.brdFileName)
        } else {
            return CommonUtils.getRecordTimeStr(vo.record_time)
        }
    }

    fun getDuration(vo: ShareDataVo): Int {
        val duration = vo.duration
        // A stored duration of 0 falls back to the presenter's file length, cut to Int; without a
        // presenter, 0 is returned.
        if (duration == 0 && present != null) {
            return present!!.currentFileLength(vo.brdFileName).toInt()
        }
        return duration
    }

    // 播放列表中选择的记录
    fun playBeatRate(fileName: String, avgRate: Int, duration: Int, dateString: String){
        // When no stored data is found, no dialog opens, but the play event below is still
        // counted.
        val sqlModel = present?.getSQLData(fileName)
        if (sqlModel!= null){
            // Each play creates a new dialog and replaces the reference to any earlier one.
            reViewPlayerDialog = ReViewPlayerDialog(activity!!)
            reViewPlayerDialog?.initDialog(sqlModel, avgRate, duration.toLong(), fileName,dateString, object : ReViewPlayerDialog.ReViewPlayerDialogFunctionListener{
                override fun playLogic() {
                    present?.playLogic()
                }

                override fun stopPlay() {
                    present?.stopPlay()
                }

                override fun changePlayFile(fileName : String) {
                    present?.changePlayFile(fileName)
                }

                override fun seekTo(offset: Int) {
                    present?.seekTo(offset)
                }

                override fun dismiss() {
                    // Clearing the reference stops later updatePlayingUI and resetPlayingUI calls
                    // from reaching a dismissed dialog.
                    reViewPlayerDialog = null
                }
            })
            reViewPlayerDialog?.showDialog()
        }
        JAnalyticsInterface.onEvent(activity, CountEvent("play"))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Playback is stopped and the player released, so neither outlives the fragment.
        present?.stopPlay()
        present?.release()
    }

    override fun onResume() {
        super.onResume()
        // Pairs with onPageEnd in onPause so that the page time is tracked.
        JAnalyticsInterface.onPageStart(activity, "历史")
        present?.let {
            it.refreshData()
        }
    }

    override fun onPause() {
        super.onPause()
        JAnalyticsInterface.onPageEnd(activity, "历史")
    }

    override fun showListViewEmpty() {
        // The null check guards against a layout that lacks the tip view.
        if (requireView().findViewById<TextView>(R.id.reviewFileTip) != null) {
            requireView().findViewById<TextView>(R.id.reviewFileTip).visibility = View.VISIBLE
        }
    }

    override fun showListData() {
        if (requireView().findViewById<TextView>(R.id.reviewFileTip) != null) {
            requireView().findViewById<TextView>(R.id.reviewFileTip).visibility = View.GONE
        }
    }

    override fun updatePlayingUI() {
        reViewPlayerDialog?.updatePlayingUI()
    }

    override fun resetPlayingUI() {
        reViewPlayerDialog?.resetPlayingUI()
    }

    override fun getContext(): Context {
        // activity is null when the fragment is detached, so this cast throws then.
        return activity as Context
    }

    override fun showViewLoadingDialog() {
        val msg = resources.getString(R.string.app_downloading)
        // Shows the downloading message with an empty title.
        showLoadingDialog("", msg)
    }

    override fun showViewLoadingDialog(title: String, message: String) {
        showLoadingDialog(title, message)
    }

    override fun dismissViewLoadingDialog() {
        dismissLoadingDialog()
    }

    override fun showViewToast(message: String?) {
        showToast(message)
    }

}

/**
 * Stops the header spinner; it is posted after the delay in onRefresh.
 */
class OnRefreshRunnable(val refreshView: TwinklingRefreshLayout): Runnable {
    override fun run() {
        refreshView.finishRefreshing()
    }
}

/**
 * Stops the footer spinner; it is posted after the delay in onLoadMore.
 */
class OnLoadMoreRunnable(val refreshView: TwinklingRefreshLayout): Runnable {
    override fun run() {
        refreshView.finishLoadmore()
    }
}
