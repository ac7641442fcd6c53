/*
 * Drives a refresh header through four states. While the top of the list shows, onTouchEvent grows
 * or shrinks headerContent's height as the finger moves, and setState picks the pull or release
 * text from that height. Letting go either starts the refresh or closes the header. After
 * construction, onRefreshComplete is the only way out of REFRESHING.
 */
package com.melsatra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A ListView whose row 0 is a refresh header: pulling the list down past the header's height and
 * letting go calls the OnRefreshListener, and the header stays open until onRefreshComplete.
 * clickRefresh does the same from code. Data rows therefore start at position 1.
 */
public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        public void onRefresh();
    }

    private static final int STATE_DONE = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;
    /** Finger travel per pixel of header. */
    private static final float PULL_RATIO = 2f;

    private OnRefreshListener onRefreshListener;
    private LinearLayout headerContent;
    private TextView tipsView;
    private TextView lastUpdatedView;
    private ProgressBar progressBar;
    private int refreshHeight;
    private int state = STATE_DONE;
    private float lastY = -1;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeader(context);
    }

    private void initHeader(Context context) {
        // This is 60 dp in pixels: at density 2, the header must open to 120 px before a release
        // refreshes, and the texts sit 30 px from the spinner.
        refreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        headerContent = new LinearLayout(context);
        headerContent.setOrientation(LinearLayout.HORIZONTAL);
        headerContent.setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progressBar.setVisibility(View.GONE);
        headerContent.addView(progressBar);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        texts.setPadding(refreshHeight / 4, 0, 0, 0);
        tipsView = new TextView(context);
        lastUpdatedView = new TextView(context);
        lastUpdatedView.setVisibility(View.GONE);
        texts.addView(tipsView);
        texts.addView(lastUpdatedView);
        headerContent.addView(texts);

        LinearLayout header = new LinearLayout(context);
        // headerContent starts at height 0, so the header row takes no space until pulled; the
        // wrapper gives it LinearLayout.LayoutParams, whose height setHeaderHeight changes.
        header.addView(headerContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        // Not selectable, so a tap on the header reaches no item listener as a device row.
        addHeaderView(header, null, false);
        setState(STATE_DONE);
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    /** Opens the header and refreshes, as a pull would. Ignored while a refresh runs. */
    public void clickRefresh() {
        if (state != STATE_REFRESHING) {
            // Scrolls to the header row so the header that startRefresh opens is in view.
            setSelection(0);
            startRefresh();
        }
    }

    /** Closes the header and shows lastUpdated under it. Harmless when no refresh runs. */
    public void onRefreshComplete(CharSequence lastUpdated) {
        if (lastUpdated != null) {
            lastUpdatedView.setText(lastUpdated);
            lastUpdatedView.setVisibility(View.VISIBLE);
        }
        setState(STATE_DONE);
    }

    protected boolean isRefreshing() {
        return state == STATE_REFRESHING;
    }

    private void startRefresh() {
        setState(STATE_REFRESHING);
        if (onRefreshListener != null) {
            // The listener runs on the calling thread after the header is already open, so it may
            // call onRefreshComplete at once to close it again.
            onRefreshListener.onRefresh();
        }
    }

    private void setState(int newState) {
        state = newState;
        switch (newState) {
        case STATE_DONE:
            setHeaderHeight(0);
            progressBar.setVisibility(View.GONE);
            tipsView.setText("Pull down to refresh");
            break;
        case STATE_PULL:
            tipsView.setText("Pull down to refresh");
            break;
        case STATE_RELEASE:
            tipsView.setText("Release to refresh");
            break;
        case STATE_REFRESHING:
            setHeaderHeight(refreshHeight);
            progressBar.setVisibility(View.VISIBLE);
            tipsView.setText("Refreshing...");
            break;
        }
    }

    private int getHeaderHeight() {
        // Reads the height last set in the layout params rather than the measured height, so it
        // reflects a change at once, before the next layout pass.
        return headerContent.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = headerContent.getLayoutParams();
        lp.height = Math.max(0, height);
        headerContent.setLayoutParams(lp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastY = ev.getRawY();
            break;
        case MotionEvent.ACTION_MOVE:
            if (lastY < 0) {
                lastY = ev.getRawY();
            }
            float dy = ev.getRawY() - lastY;
            lastY = ev.getRawY();
            // Resizes only when no refresh runs and the header row is the first visible position,
            // and then only if the header is already open or the finger moves down; an upward
            // scroll with the header closed is left to the list.
            if (state != STATE_REFRESHING && getFirstVisiblePosition() == 0
                    && (getHeaderHeight() > 0 || dy > 0)) {
                // The finger moves two pixels for each header pixel, truncated toward zero. At
                // density 2, one move of 241 px opens 120 px, exactly refreshHeight, so the state
                // becomes RELEASE; a 3 px step adds only 1 px.
                setHeaderHeight(getHeaderHeight() + (int) (dy / PULL_RATIO));
                setState(getHeaderHeight() >= refreshHeight ? STATE_RELEASE : STATE_PULL);
                // The list handles the move too, which ends a pending long press on a row.
                setSelection(0);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            lastY = -1;
            // A header pulled past refreshHeight refreshes and snaps to exactly refreshHeight, and
            // one let go short of it closes. DONE and REFRESHING are left as they are, so a plain
            // tap or a touch during a refresh changes nothing.
            if (state == STATE_RELEASE) {
                startRefresh();
            } else if (state == STATE_PULL) {
                setState(STATE_DONE);
            }
            break;
        }
        return super.onTouchEvent(ev);
    }
}
