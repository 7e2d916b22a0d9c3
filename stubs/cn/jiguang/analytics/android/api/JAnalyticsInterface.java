// Stand-in for JAnalytics' JAnalyticsInterface (cn.jiguang.analytics.android.api), not served on Maven Central: events and page visits go to the log only, nothing is sent anywhere.
package cn.jiguang.analytics.android.api;

import android.content.Context;
import android.util.Log;

/** Writes events and page starts and ends to the log under the tag "JAnalytics". */
public class JAnalyticsInterface {
    private static final String TAG = "JAnalytics";

    public static void onEvent(Context context, Event event) {
        Log.i(TAG, "event " + event);
    }

    public static void onPageStart(Context context, String pageName) {
        Log.i(TAG, "page start " + pageName);
    }

    public static void onPageEnd(Context context, String pageName) {
        Log.i(TAG, "page end " + pageName);
    }
}
