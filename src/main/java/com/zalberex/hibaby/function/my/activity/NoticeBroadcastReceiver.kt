/*
 * Shows a pop-up image for a notice that was announced by broadcast, but only after all three
 * guide flags are set. It finds the notice again by id in the application's shared list, and it
 * needs that stored notice to have an image. Tapping the image opens WebActivity on the notice's
 * url.
 */
package com.zalberex.hibaby.function.my.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.zalberex.hibaby.HBApplication
import com.zalberex.hibaby.function.my.WebActivity
import com.zalberex.hibaby.utils.SharedPreferencesUtils

class NoticeBroadcastReceiver : BroadcastReceiver() {

    val TAG = NoticeBroadcastReceiver::class.java.simpleName

    override fun onReceive(context: Context?, intent: Intent?) {

        var connectGuide = SharedPreferencesUtils.getSharedPreferencesUtils()!!.getBoolean("connectGuide",false)
        var recordGuide = SharedPreferencesUtils.getSharedPreferencesUtils()!!.getBoolean("recordGuide",false)
        var historyGuide = SharedPreferencesUtils.getSharedPreferencesUtils()!!.getBoolean("historyGuide",false)

        // A flag that is missing reads as false, so the pop-up stays hidden until all three guides
        // have been saved as true.
        if (connectGuide == true && recordGuide == true && historyGuide == true) {
            val received = intent?.getSerializableExtra("info") as? NoticeInfo
            val app = context?.applicationContext as? HBApplication
            // The notice is matched by id against the stored list rather than taken from the
            // extra. If there is no extra, or no match, info is null.
            val info = app?.noticeInstance?.noticeList?.firstOrNull { received != null && it.id == received.id }
            if (context != null && info?.img != null) {
                var dialog = NoticeDialog(context)
                dialog.setNoticeImg(info.img) {

                    var intent = Intent(context, WebActivity::class.java)
                    intent.putExtra("URL", info.url);
                    intent.putExtra("TITLE", "详情");
                    context.startActivity(intent)
                }
                dialog.show()
            }
        }
    }


}
