// Stand-in for Tencent push's XGPushConfig (com.tencent.android.tpush), not served on Maven Central; the push service is not rebuilt.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

/** Push settings, kept in the app's shared preferences file "tpush". */
public class XGPushConfig {
    static final String PREFS = "tpush";

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Whether phone makers' push channels may be used besides the app's own. */
    public static void enableOtherPush(Context context, boolean enable) {
        prefs(context).edit().putBoolean("other_push", enable).apply();
    }

    public static void setMiPushAppId(Context context, String appId) {
        prefs(context).edit().putString("mipush_app_id", appId).apply();
    }

    public static void setMiPushAppKey(Context context, String appKey) {
        prefs(context).edit().putString("mipush_app_key", appKey).apply();
    }
}
