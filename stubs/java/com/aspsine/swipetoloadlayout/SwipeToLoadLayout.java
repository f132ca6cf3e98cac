/*
 * Stand-in for Aspsine SwipeToLoadLayout 1.0.x (not served on Maven Central). There is no pull
 * gesture: setRefreshing(true) / setLoadingMore(true) show the header / footer, run its triggers
 * and call the listener, and setRefreshing(false) / setLoadingMore(false) complete and hide it.
 * The children are found by their ids swipe_refresh_header, swipe_target and
 * swipe_load_more_footer in the app's resources.
 */
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class SwipeToLoadLayout extends ViewGroup {
    private static final int STATUS_DEFAULT = 0;
    private static final int STATUS_REFRESHING = 1;
    private static final int STATUS_LOADING_MORE = 2;

    private View headerView;
    private View targetView;
    private View footerView;

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean refreshEnabled = true;
    private boolean loadMoreEnabled = true;
    private int status = STATUS_DEFAULT;

    public SwipeToLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        headerView = childNamed("swipe_refresh_header");
        targetView = childNamed("swipe_target");
        footerView = childNamed("swipe_load_more_footer");
        if (headerView != null) {
            headerView.setVisibility(GONE);
        }
        if (footerView != null) {
            footerView.setVisibility(GONE);
        }
    }

    private View childNamed(String idName) {
        int id = getResources().getIdentifier(idName, "id", getContext().getPackageName());
        for (int i = 0; id != 0 && i < getChildCount(); i++) {
            if (getChildAt(i).getId() == id) {
                return getChildAt(i);
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    /** The target fills the top; a shown header sits above it and a shown footer below it. */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        if (isShown(headerView)) {
            top += headerView.getMeasuredHeight();
        } else if (isShown(footerView)) {
            top -= footerView.getMeasuredHeight();
        }
        if (headerView != null) {
            place(headerView, left, top - headerView.getMeasuredHeight());
        }
        int targetHeight = 0;
        if (targetView != null) {
            place(targetView, left, top);
            targetHeight = targetView.getMeasuredHeight();
        }
        if (footerView != null) {
            place(footerView, left, top + targetHeight);
        }
    }

    private static boolean isShown(View view) {
        return view != null && view.getVisibility() != GONE;
    }

    private static void place(View child, int left, int top) {
        child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setRefreshEnabled(boolean enable) {
        refreshEnabled = enable;
    }

    public void setLoadMoreEnabled(boolean enable) {
        loadMoreEnabled = enable;
    }

    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            if (!refreshEnabled || status != STATUS_DEFAULT) {
                return;
            }
            status = STATUS_REFRESHING;
            start(headerView);
            if (headerView instanceof SwipeRefreshTrigger) {
                ((SwipeRefreshTrigger) headerView).onRefresh();
            }
            // The listener is called at once, inside setRefreshing; the library first scrolls the
            // header into place and calls it only when that scroll ends.
            if (refreshListener != null) {
                refreshListener.onRefresh();
            }
        } else if (status == STATUS_REFRESHING) {
            status = STATUS_DEFAULT;
            finish(headerView);
        }
    }

    public void setLoadingMore(boolean loadingMore) {
        if (loadingMore) {
            if (!loadMoreEnabled || status != STATUS_DEFAULT) {
                return;
            }
            status = STATUS_LOADING_MORE;
            start(footerView);
            if (footerView instanceof SwipeLoadMoreTrigger) {
                ((SwipeLoadMoreTrigger) footerView).onLoadMore();
            }
            if (loadMoreListener != null) {
                // As with refreshing, this runs at once, where the library waits for the footer's
                // scroll to end.
                loadMoreListener.onLoadMore();
            }
        } else if (status == STATUS_LOADING_MORE) {
            status = STATUS_DEFAULT;
            finish(footerView);
        }
    }

    /** Shows the header or footer and walks its triggers to the fully pulled position. */
    private void start(View view) {
        if (view == null) {
            return;
        }
        view.setVisibility(VISIBLE);
        if (view instanceof SwipeTrigger) {
            SwipeTrigger trigger = (SwipeTrigger) view;
            trigger.onPrepare();
            // A single onMove to the full height, where the library reports each step of its
            // scroll.
            trigger.onMove(view == headerView ? view.getHeight() : -view.getHeight(), false, true);
            trigger.onRelease();
        }
    }

    private void finish(View view) {
        if (view == null) {
            return;
        }
        // onComplete and onReset follow each other at once and the view is hidden; the library
        // keeps the completed state shown for a while and scrolls back before onReset.
        if (view instanceof SwipeTrigger) {
            ((SwipeTrigger) view).onComplete();
            ((SwipeTrigger) view).onReset();
        }
        view.setVisibility(GONE);
    }
}
