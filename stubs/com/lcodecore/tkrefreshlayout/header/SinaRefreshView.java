// Stand-in for TwinklingRefreshLayout's header view (com.lcodecore.tkrefreshlayout.header.SinaRefreshView), not served on Maven Central.
package com.lcodecore.tkrefreshlayout.header;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/** Refresh header: an arrow and "正在刷新...", shown by the layout while it refreshes. */
public class SinaRefreshView extends TextView {

    public SinaRefreshView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setCompoundDrawablePadding(padding);
        setText("正在刷新...");
    }

    /** The arrow drawn left of the text. */
    public void setArrowResource(int resId) {
        setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }
}
