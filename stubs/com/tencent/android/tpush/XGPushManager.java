// Stand-in for Tencent push's XGPushManager (com.tencent.android.tpush), not served on Maven Central; the push service is not rebuilt.
package com.tencent.android.tpush;

import android.content.Context;

import java.util.UUID;

/**
 * Registration with no push service behind it: the device token is made here once and kept in
 * XGPushConfig's preferences.
 */
public class XGPushManager {

    /** Calls callback.onSuccess(token, 0) with this device's token. */
    public static void registerPush(Context context, XGIOperateCallback callback) {
        String token = XGPushConfig.prefs(context).getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            XGPushConfig.prefs(context).edit().putString("token", token).apply();
        }
        callback.onSuccess(token, 0);
    }
}
