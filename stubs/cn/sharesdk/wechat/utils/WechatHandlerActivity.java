// Stand-in for ShareSDK's WechatHandlerActivity (cn.sharesdk.wechat.utils), not served on Maven Central.
// Intent it reads: String extra "_wxobject_extinfo" present -> onShowMessageFromWXReq with a WXAppExtendObject of that extInfo; absent -> onGetMessageFromWXReq with a message without content.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The screen WeChat opens: it hands WeChat's request to onShowMessageFromWXReq (show a message
 * the app shared) or onGetMessageFromWXReq (WeChat asks the app for content), then closes.
 */
public abstract class WechatHandlerActivity extends Activity {
    /** Extra holding the extInfo of the app-extend message that WeChat asks the app to show. */
    public static final String EXTRA_EXT_INFO = "_wxobject_extinfo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.hasExtra(EXTRA_EXT_INFO)) {
            onShowMessageFromWXReq(new WXMediaMessage(
                    new WXAppExtendObject(intent.getStringExtra(EXTRA_EXT_INFO))));
        } else {
            onGetMessageFromWXReq(new WXMediaMessage(null));
        }
        finish();
    }

    /** WeChat asks the app for a message to send. */
    public abstract void onGetMessageFromWXReq(WXMediaMessage msg);

    /** WeChat asks the app to show a message it shared. */
    public abstract void onShowMessageFromWXReq(WXMediaMessage msg);
}
