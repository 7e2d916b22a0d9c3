/*
 * Shows locally stored share records in pages of ten and uploads one when the user taps it.
 * getLocalList reads page currentPage from LocalDbFunctionHelper. Load-more increments the page
 * and appends the rows, while a successful upload resets to page 1 and replaces the list. A tap
 * stores the row's three OSS names, shows a loading dialog and runs UploadCenter.uploadInfo on a
 * new thread. Its callback dismisses the dialog and then either reloads or shows the message. The
 * activity finishes itself when a load leaves the list empty.
 */
package com.zalberex.hibaby.function.review.UploadPage

import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.Button

import com.alibaba.sdk.android.oss.OSSClient
import com.zalberex.hibaby.R
import com.zalberex.hibaby.common.BaseActivity
import com.zalberex.hibaby.common.sql.LocalDbFunctionHelper
import com.zalberex.hibaby.common.sql.ShareDataVo
import com.zalberex.hibaby.function.review.ReviewPage.ReviewItemClickListener
import com.zalberex.hibaby.function.review.UploadCenter.DownloadCallBack
import com.zalberex.hibaby.function.review.UploadCenter.UploadCenter
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout

class UploadListActivity : BaseActivity() {

    var list: ArrayList<ShareDataVo> = ArrayList()
    var sql: LocalDbFunctionHelper? = null
    var adapter: UploadListAdapter? = null
    var content: RecyclerView? = null

    private var oss: OSSClient? = null
    private var ossbrdName: String? = null
    private var ossmp3Name: String? = null
    private var ossimageName: String? = null

    /**
     * getLocalList treats page 1 as a fresh load that replaces list, and any higher page as one to
     * append.
     */
    private var currentPage: Int = 1

    private val PAGE_SIZE: Int = 10

    private var refreshLayout: TwinklingRefreshLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upload_list)

        refreshLayout = findViewById(R.id.refresh)
        refreshLayout!!.setEnableLoadmore(true)
        // Pull-to-refresh is off, so paging only moves forward; going back to page 1 happens only
        // after an upload succeeds.
        refreshLayout!!.setEnableRefresh(false)
        refreshLayout!!.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout) {
                super.onLoadMore(refreshLayout)
                // The page advances before the read, so after the first ten rows the next call is
                // getLocalInfo(2, 10) and its rows are appended.
                currentPage++
                getLocalList()
                // getLocalList runs synchronously, so the rows are already added; the spinner is
                // simply closed after a fixed two seconds.
                Handler().postDelayed({
                    refreshLayout.finishLoadmore()
                }, 2000)
            }
        })
        findViewById<Button>(R.id.nav_back).setOnClickListener {
            finish()
        }
        sql = LocalDbFunctionHelper()
        content = findViewById(R.id.content_last_update)
        adapter = UploadListAdapter()
        content!!.layoutManager = LinearLayoutManager(this)
        content!!.adapter = adapter
        adapter!!.setItemClickListener(object : ReviewItemClickListener {
            override fun OnItemClickListener(vo: ShareDataVo) {
                ossbrdName = vo.share_brdata
                ossimageName = vo.share_brimg
                ossmp3Name = vo.share_audio

                showLoadingDialog("Hi baby","数据正在上传中")
                // Upload on a worker thread; the list is reloaded once it succeeds
                Thread(Runnable {
                    val uploadCenter = UploadCenter(baseContext, object : DownloadCallBack{
                        override fun downloadSuccess() {
                            dismissLoadingDialog()
                            // The uploaded row leaves the list, so it is loaded afresh from page 1.
                            currentPage = 1
                            getLocalList()
                        }

                        override fun downloadFailure(msg: String) {
                            dismissLoadingDialog()
                            showToast(msg)
                        }

                    })
                    uploadCenter.uploadInfo(vo)
                }).start()
            }
        })
        getLocalList()
    }

    fun getLocalList() {
        // toMutableList copies the helper's result, so later addAll calls change this activity's
        // list and not the helper's.
        val localInfo = sql!!.getLocalInfo(currentPage, PAGE_SIZE).toMutableList()
        if (currentPage == 1) {
            list = localInfo as ArrayList<ShareDataVo>
        } else {
            list.addAll(localInfo)
        }
        // An empty page 1, such as after the last stored row was uploaded, closes the screen; on
        // later pages the earlier rows keep the list non-empty.
        if (list.size == 0) {
            finish()
        } else {
            adapter!!.setVoArrayList(list)
        }
    }


}
