/*
 * Handles WeChat callbacks through the ShareSDK handler base activity. A message from WeChat that
 * carries app-extend data has its extra info shown as a toast. A get-message request opens the
 * app's own launch screen.
 */
package com.zalberex.hibaby.function.share

import android.widget.Toast

import cn.sharesdk.wechat.utils.WXAppExtendObject
import cn.sharesdk.wechat.utils.WXMediaMessage
import cn.sharesdk.wechat.utils.WechatHandlerActivity

/**
 * 微信类需要回调
 */
class WXEntryActivity:WechatHandlerActivity(){
    override fun onShowMessageFromWXReq(msg: WXMediaMessage?) {
        // Only app-extend media is shown; null messages and other media types are ignored.
        if (msg != null && msg.mediaObject != null && msg.mediaObject is WXAppExtendObject) {

            val obj = msg.mediaObject as WXAppExtendObject
            Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show()


        }
    }

    override fun onGetMessageFromWXReq(msg: WXMediaMessage?) {
        // Launches this package's launcher entry.
        startActivity(packageManager.getLaunchIntentForPackage(packageName))
    }
}
