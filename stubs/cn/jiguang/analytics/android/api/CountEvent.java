// Stand-in for JAnalytics' CountEvent (cn.jiguang.analytics.android.api), not served on Maven Central; nothing is sent anywhere.
package cn.jiguang.analytics.android.api;

/** One occurrence of the event named eventId. */
public class CountEvent extends Event {
    private final String eventId;

    public CountEvent(String eventId) {
        this.eventId = eventId;
    }

    @Override
    public String toString() {
        return "CountEvent [eventId=" + eventId + "]";
    }
}
