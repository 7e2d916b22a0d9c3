// Stand-in for JAnalytics' Event (cn.jiguang.analytics.android.api), not served on Maven Central; nothing is sent anywhere.
package cn.jiguang.analytics.android.api;

/** An analytics event, described by toString for the log. */
public abstract class Event {
}
