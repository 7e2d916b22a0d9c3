package com.zalberex.hibaby

import android.app.Application

import com.zalberex.hibaby.common.sql.LocalDbFunctionHelper
import com.zalberex.hibaby.function.my.activity.NoticeDataCenter
import com.zalberex.hibaby.utils.DisplayUtils
import com.zalberex.hibaby.utils.FileUtils
import com.zalberex.hibaby.utils.SharedPreferencesUtils
import com.lzy.okgo.OkGo

/**
 * The manifest's application: sets up preferences, storage, the local database and the HTTP
 * client once per process, and holds the notice data center the screens share.
 */
class HBApplication : Application() {

    /**
     * Created in onCreate; MainActivity fetches the notices, NoticeListActivity and
     * NoticeBroadcastReceiver read its list.
     */
    var noticeInstance: NoticeDataCenter? = null

    override fun onCreate() {
        super.onCreate()
        // Every SharedPreferencesUtils.getSharedPreferencesUtils() call depends on this.
        SharedPreferencesUtils.initSharedPreferencesUtils(this)
        // The review background image in FileUtils.init is sized by DisplayUtils.
        DisplayUtils.init(this)
        // Storage directories and the review background image.
        FileUtils.init(this)
        // Opens the database and the index table of the stored user.
        LocalDbFunctionHelper.init(this)
        OkGo.getInstance().init(this)

        noticeInstance = NoticeDataCenter(this)
    }
}
