// Stand-in for Tencent push's XGPushClickedResult (com.tencent.android.tpush), not served on Maven Central; the push service is not rebuilt.
package com.tencent.android.tpush;

/** A user action on a shown notification and that notification's content. */
public class XGPushClickedResult {
    /** The notification was clicked. */
    public static final long NOTIFACTION_CLICKED_TYPE = 0L;

    private final long actionType;
    private final String content;

    public XGPushClickedResult(long actionType, String content) {
        this.actionType = actionType;
        this.content = content;
    }

    public long getActionType() {
        return actionType;
    }

    public String getContent() {
        return content;
    }
}
