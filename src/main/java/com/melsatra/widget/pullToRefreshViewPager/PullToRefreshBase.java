/*
 * Touch handling is split in two. onInterceptTouchEvent watches the child's gesture and takes it
 * over only once a horizontal move passes the touch slop toward an edge the subclass reports as
 * reached. onTouchEvent then turns finger travel into the child's translation through setOffset,
 * which also shows the label on the uncovered side. The handlers share dragging, initialX and
 * refreshing across events and gestures. A subclass supplies the child and the two edge tests, and
 * onRefreshComplete is the only call that ends the refreshing state.
 */
package com.melsatra.widget.pullToRefreshViewPager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Holds a refreshable view T that can be pulled sideways past its first or last position: the
 * view slides with the finger and uncovers a "loading" label at that edge. Let go past the
 * label's width, the matching listener call runs and the label stays until onRefreshComplete.
 * Mode.BOTH allows both edges, Mode.DISABLED none.
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

    /**
     * Mode only decides whether a pull can start at all; BOTH adds no limit to either side.
     */
    public enum Mode {
        BOTH, DISABLED
    }

    /**
     * A pull to the right, from the start edge, calls onPullDownToRefresh; a pull to the left
     * calls onPullUpToRefresh.
     */
    public interface OnRefreshListener2<V extends View> {
        public void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        public void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Finger travel per pixel of slide. */
    private static final float PULL_RATIO = 2f;

    private final T refreshableView;
    private final TextView startLabel;
    private final TextView endLabel;
    /**
     * Fixed at 80 dp. It is both the label width and the distance a release must reach to start a
     * refresh.
     */
    private final int labelWidth;
    private final int touchSlop;
    private Mode mode = Mode.BOTH;
    private OnRefreshListener2<T> onRefreshListener;
    /**
     * refreshing holds from a qualifying release until onRefreshComplete. While it is set,
     * scrollingWhileRefreshing decides whether touches are swallowed or left to the child.
     */
    private boolean scrollingWhileRefreshing = false;
    private boolean refreshing = false;
    private boolean dragging = false;
    private float initialX, initialY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        labelWidth = (int) (80 * context.getResources().getDisplayMetrics().density);
        // This abstract call runs from the base constructor, before the subclass's own field
        // initialisers, so an implementation must not depend on its instance fields.
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The labels are added after the child, so FrameLayout draws them above it.
        startLabel = createLabel(context, Gravity.START | Gravity.CENTER_VERTICAL);
        endLabel = createLabel(context, Gravity.END | Gravity.CENTER_VERTICAL);
    }

    private TextView createLabel(Context context, int gravity) {
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setText("Loading...");
        label.setVisibility(View.INVISIBLE);
        addView(label, new FrameLayout.LayoutParams(labelWidth, ViewGroup.LayoutParams.MATCH_PARENT, gravity));
        return label;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the view shows its first position, so a pull from the start edge may begin. */
    protected abstract boolean isReadyForPullStart();

    /** True when the view shows its last position, so a pull from the end edge may begin. */
    protected abstract boolean isReadyForPullEnd();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setScrollingWhileRefreshingEnabled(boolean enabled) {
        this.scrollingWhileRefreshing = enabled;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.onRefreshListener = listener;
    }

    /**
     * Clears refreshing and slides the child back. Calling it when no refresh is running only
     * resets the offset to 0.
     */
    public void onRefreshComplete() {
        refreshing = false;
        setOffset(0);
    }

    /**
     * A positive offset means the child moved right, uncovering the start label; a negative one
     * uncovers the end label; zero hides both.
     */
    private void setOffset(float offset) {
        refreshableView.setTranslationX(offset);
        startLabel.setVisibility(offset > 0 ? View.VISIBLE : View.INVISIBLE);
        endLabel.setVisibility(offset < 0 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While a refresh runs and scrolling is off, every touch is intercepted and then consumed
        // by onTouchEvent, so the child gets none.
        if (refreshing && !scrollingWhileRefreshing) {
            return true;
        }
        // When scrolling during a refresh is allowed, touches go straight to the child and no new
        // pull can begin.
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            initialX = ev.getX();
            initialY = ev.getY();
            // Each gesture starts undecided; the down point is the origin for both the slop test
            // and the offset.
            dragging = false;
            break;
        case MotionEvent.ACTION_MOVE:
            float dx = ev.getX() - initialX;
            float dy = ev.getY() - initialY;
            // Example: with touchSlop 16, a move of dx = +40 and dy = 10 on the first position
            // starts a drag. A move of dx = -40 there starts one only if the view is also at its
            // last position.
            if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)
                    && ((dx > 0 && isReadyForPullStart()) || (dx < 0 && isReadyForPullEnd()))) {
                dragging = true;
            }
            break;
        }
        // Once this returns true, the framework sends the rest of the gesture to onTouchEvent and
        // cancels it for the child.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing && !scrollingWhileRefreshing) {
            return true;
        }
        // Without a drag in progress, the touch is not consumed here.
        if (!dragging) {
            return false;
        }
        // The slide is half the finger travel, so moving 200 px gives an offset of 100. It is not
        // clamped, so the child keeps following past labelWidth.
        float offset = (ev.getX() - initialX) / PULL_RATIO;
        switch (ev.getAction()) {
        case MotionEvent.ACTION_MOVE:
            setOffset(offset);
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            dragging = false;
            // Only an ACTION_UP at or past labelWidth triggers a refresh; at 160 px that needs 320
            // px of finger travel. ACTION_CANCEL always springs back.
            if (ev.getAction() == MotionEvent.ACTION_UP && Math.abs(offset) >= labelWidth) {
                refreshing = true;
                // Snaps to exactly labelWidth so the label shows in full while the refresh runs.
                setOffset(offset > 0 ? labelWidth : -labelWidth);
                // refreshing is set even when no listener is registered, so onRefreshComplete is
                // still needed to release it.
                if (onRefreshListener != null) {
                    if (offset > 0) {
                        onRefreshListener.onPullDownToRefresh(this);
                    } else {
                        onRefreshListener.onPullUpToRefresh(this);
                    }
                }
            } else {
                setOffset(0);
            }
            return true;
        }
        // Other actions during a drag are consumed without changing the offset.
        return true;
    }
}
