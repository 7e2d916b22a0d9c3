// Stand-in for TwinklingRefreshLayout's RefreshListenerAdapter (com.lcodecore.tkrefreshlayout), not served on Maven Central.
package com.lcodecore.tkrefreshlayout;

/**
 * Listener of a TwinklingRefreshLayout: onRefresh on a pull down, onLoadMore at the end of the
 * list. Both do nothing by default, so a user overrides only what it needs.
 */
public abstract class RefreshListenerAdapter {

    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
        // Nothing by default.
    }

    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
        // Nothing by default.
    }
}
