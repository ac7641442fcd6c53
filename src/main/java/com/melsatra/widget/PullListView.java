/*
 * Adds a load-more footer to the pull-to-refresh list. The constructor builds the footer and
 * forwards header refreshes to the IXListViewListener. startLoadMore is reached from a footer tap
 * or a long upward pull, and it blocks double loads by keeping loadingMore true until
 * stopLoadMore.
 */
package com.melsatra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * A list with a refresh header (row 0, pull down: onRefresh) and, when pull-load is enabled, a
 * "load more" footer (tap it, or pull up at the end of the list: onLoadMore). stopRefresh and
 * stopLoadMore close them when the load has ended. Load-more needs at least one data row.
 */
public class PullListView extends PullToRefreshListView {

    public interface IXListViewListener {
        public void onRefresh();

        public void onLoadMore();
    }

    /** Finger travel upward at the end of the list that starts a load-more. */
    private final int loadMoreDistance;
    private IXListViewListener listener;
    private TextView footerView;
    private boolean footerAdded = false;
    private boolean loadingMore = false;
    private float lastY = -1;
    private float pullUpDistance = 0;

    public PullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This is 50 dp in pixels: at density 2 it is 100 px, and the footer's vertical padding is
        // a third of that, 33 px on each side.
        loadMoreDistance = (int) (50 * context.getResources().getDisplayMetrics().density);
        footerView = new TextView(context);
        footerView.setGravity(Gravity.CENTER);
        footerView.setPadding(0, loadMoreDistance / 3, 0, loadMoreDistance / 3);
        footerView.setText("Load more");
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // Header refreshes are routed to listener here; calling setOnRefreshListener again would
        // replace this bridge, and onRefresh would no longer reach the IXListViewListener.
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (listener != null) {
                    listener.onRefresh();
                }
            }
        });
    }

    public void setPullLoadEnable(boolean enable) {
        if (enable && !footerAdded) {
            addFooterView(footerView, null, false);
            footerAdded = true;
        } else if (!enable && footerAdded) {
            removeFooterView(footerView);
            footerAdded = false;
        }
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void stopRefresh() {
        // Passing null leaves the header's last-updated line as it was.
        onRefreshComplete(null);
    }

    public void stopLoadMore() {
        loadingMore = false;
        footerView.setText("Load more");
    }

    private void startLoadMore() {
        int dataRows = getAdapter() == null ? 0
                : getAdapter().getCount() - getHeaderViewsCount() - getFooterViewsCount();
        if (!footerAdded || loadingMore || isRefreshing() || dataRows <= 0) {
            return;
        }
        loadingMore = true;
        footerView.setText("Loading...");
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastY = ev.getRawY();
            pullUpDistance = 0;
            break;
        case MotionEvent.ACTION_MOVE:
            if (lastY < 0) {
                lastY = ev.getRawY();
            }
            float dy = ev.getRawY() - lastY;
            lastY = ev.getRawY();
            // getCount includes the footer, so this holds once the last row, which is the footer
            // when shown, is on screen. Only upward moves there (dy < 0) add to the distance, and
            // downward moves never reduce it.
            if (getLastVisiblePosition() == getCount() - 1 && dy < 0) {
                pullUpDistance -= dy;
            }
            break;
        case MotionEvent.ACTION_UP:
            // Checked only on release: at density 2, 100 px of upward travel starts a load, and
            // the counters reset for the next gesture either way.
            if (pullUpDistance >= loadMoreDistance) {
                startLoadMore();
            }
            lastY = -1;
            pullUpDistance = 0;
            break;
        }
        return super.onTouchEvent(ev);
    }
}
