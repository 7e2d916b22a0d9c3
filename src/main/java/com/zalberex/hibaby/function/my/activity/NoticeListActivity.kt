/*
 * Lists the notices held in the application's shared NoticeDataCenter. The adapter is given that
 * same list object, and listChanged is set to notifyDataSetChanged, so each refill of the list
 * redraws the screen. Every onResume fetches again. A tapped row opens its url in WebActivity and
 * then reports the notice as read, which on success starts a new fetch that redraws the row in
 * read colours.
 */
package com.zalberex.hibaby.function.my.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ListView

import com.zalberex.hibaby.HBApplication
import com.zalberex.hibaby.R
import com.zalberex.hibaby.common.BaseActivity
import com.zalberex.hibaby.function.my.WebActivity

class NoticeListActivity : BaseActivity() , ListCellDelegate {

    var adapter:NoticeAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.notice_activity);

        // The same list object the data center refills, so it must not be replaced by a copy.
        val notices = (application as HBApplication).noticeInstance!!.noticeList;

        adapter = NoticeAdapter(this.baseContext,notices,this);
        (application as HBApplication).noticeInstance!!.listChanged = { adapter?.notifyDataSetChanged() }

        findViewById<ListView>(R.id.mainList).setAdapter(adapter)

        findViewById<Button>(R.id.nav_back).setOnClickListener(object : View.OnClickListener {
            override  fun onClick(v: View?) {
                finish()
            }

        })
    }

    override  // 回到界面时重新拉取通知列表
    /**
     * Fetches on every return to the screen, including the first, since onResume follows onCreate.
     */
    protected  fun onResume() {
        super.onResume()

        val app = (application as HBApplication)

        var noticeInstance = app.noticeInstance
        noticeInstance!!.getNotices()
    }

    /**
     * Clears the callback so that a fetch ending later does not call into this finished screen's
     * adapter.
     */
    override fun onDestroy() {
        (application as HBApplication).noticeInstance!!.listChanged = null
        super.onDestroy()
    }

    override  fun cellClicked(position: Int){
        val app = (application as HBApplication)
        var noticeInstance = app.noticeInstance
        var noticeList = noticeInstance!!.noticeList
        // The position is checked against the current list, the one the adapter draws.
        if (noticeList.size > position) {
            val info = noticeList[position]
            var intent = Intent(this, WebActivity::class.java)
            intent.putExtra("URL", info.url);
            intent.putExtra("TITLE", "详情");
            this.startActivity(intent)

            // Runs after the page is opened. The row turns to read colours only after the server
            // succeeds and the new fetch comes back.
            app.noticeInstance!!.setReadStatus(info.id)
        }
    }

}
