// Stand-in for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout), not served on Maven Central: pull down to refresh, pull up or scroll to the end to load more.
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ScrollView;

/**
 * Wraps a list (its child, or a RecyclerView, ListView or ScrollView inside it). A downward drag
 * while the list cannot scroll up calls the listener's onRefresh; an upward drag while it cannot
 * scroll down calls onLoadMore, and with auto load-more a child RecyclerView scrolled to its end
 * does too. Load-more happens only while enabled. The header view shows while refreshing, the
 * bottom view while loading more, until finishRefreshing or finishLoadmore.
 */
public class TwinklingRefreshLayout extends FrameLayout {
    private static final int DRAG_NONE = 0;
    private static final int DRAG_REFRESH = 1;
    private static final int DRAG_LOAD_MORE = 2;

    private final int touchSlop;
    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    private boolean autoLoadMore = false;
    private boolean refreshing = false;
    private boolean loadingMore = false;
    private View headerView;
    private View bottomView;
    private View scrollTarget;
    private RefreshListenerAdapter listener;
    private float downY;
    private int drag = DRAG_NONE;

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        scrollTarget = findScrollTarget(this);
        if (scrollTarget instanceof RecyclerView) {
            ((RecyclerView) scrollTarget).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (autoLoadMore && dy > 0 && !recyclerView.canScrollVertically(1)) {
                        startLoadMore();
                    }
                }
            });
        }
    }

    /** The first RecyclerView, ListView or ScrollView inside group, else this layout's content child. */
    private View findScrollTarget(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child == headerView || child == bottomView) {
                continue;
            }
            if (child instanceof RecyclerView || child instanceof AbsListView || child instanceof ScrollView) {
                return child;
            }
            if (child instanceof ViewGroup) {
                View inner = findScrollTarget((ViewGroup) child);
                if (inner != null) {
                    return inner;
                }
            }
        }
        if (group == this) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) != headerView && getChildAt(i) != bottomView) {
                    return getChildAt(i);
                }
            }
        }
        return null;
    }

    public void setEnableRefresh(boolean enable) {
        enableRefresh = enable;
    }

    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
    }

    /** Loads more as soon as a child RecyclerView is scrolled to its end, without a pull. */
    public void setAutoLoadMore(boolean autoLoad) {
        autoLoadMore = autoLoad;
    }

    public void setHeaderView(View header) {
        if (headerView != null) {
            removeView(headerView);
        }
        headerView = header;
        header.setVisibility(refreshing ? VISIBLE : GONE);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    public void setBottomView(View bottom) {
        if (bottomView != null) {
            removeView(bottomView);
        }
        bottomView = bottom;
        bottom.setVisibility(loadingMore ? VISIBLE : GONE);
        addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setOnRefreshListener(RefreshListenerAdapter refreshListener) {
        listener = refreshListener;
    }

    /** Shows the header and calls onRefresh, unless refreshing is off or already going on. */
    public void startRefresh() {
        if (!enableRefresh || refreshing) {
            return;
        }
        refreshing = true;
        if (headerView != null) {
            headerView.setVisibility(VISIBLE);
        }
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        if (!enableLoadmore || loadingMore) {
            return;
        }
        loadingMore = true;
        if (bottomView != null) {
            bottomView.setVisibility(VISIBLE);
        }
        if (listener != null) {
            listener.onLoadMore(this);
        }
    }

    public void finishRefreshing() {
        refreshing = false;
        if (headerView != null) {
            headerView.setVisibility(GONE);
        }
    }

    public void finishLoadmore() {
        loadingMore = false;
        if (bottomView != null) {
            bottomView.setVisibility(GONE);
        }
    }

    /** Which pull the move from downY makes, judged against the list's scroll position. */
    private int dragOf(MotionEvent ev) {
        float dy = ev.getY() - downY;
        View target = scrollTarget != null ? scrollTarget : findScrollTarget(this);
        if (dy > touchSlop && enableRefresh && !refreshing
                && (target == null || !target.canScrollVertically(-1))) {
            return DRAG_REFRESH;
        }
        if (dy < -touchSlop && enableLoadmore && !loadingMore
                && (target == null || !target.canScrollVertically(1))) {
            return DRAG_LOAD_MORE;
        }
        return DRAG_NONE;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                drag = DRAG_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                drag = dragOf(ev);
                return drag != DRAG_NONE;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // No child took the touch: follow it here.
                downY = ev.getY();
                drag = DRAG_NONE;
                return true;
            case MotionEvent.ACTION_MOVE:
                drag = dragOf(ev);
                return true;
            case MotionEvent.ACTION_UP:
                if (drag == DRAG_REFRESH) {
                    startRefresh();
                } else if (drag == DRAG_LOAD_MORE) {
                    startLoadMore();
                }
                drag = DRAG_NONE;
                return true;
            case MotionEvent.ACTION_CANCEL:
                drag = DRAG_NONE;
                return true;
            default:
                return true;
        }
    }
}
