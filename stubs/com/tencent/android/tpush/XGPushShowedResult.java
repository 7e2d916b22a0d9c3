// Stand-in for Tencent push's XGPushShowedResult (com.tencent.android.tpush), not served on Maven Central; the push service is not rebuilt.
package com.tencent.android.tpush;

/** A notification that was shown. */
public class XGPushShowedResult {
    private final String title;
    private final String content;

    public XGPushShowedResult(String title, String content) {
        this.title = title;
        this.content = content;
    }

    @Override
    public String toString() {
        return "XGPushShowedResult [title=" + title + ", content=" + content + "]";
    }
}
