/*
 * Zooms a downloaded picture with two fingers and reports loading to its page: the
 * ScaleGestureDetector updates scale on each pinch, onTouchEvent decides whether the parent may
 * take the gesture, and the load hooks toggle the bound ProgressLayoutView's spinner.
 */
package com.melsatra.loadImage.gesture;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.melsatra.loadImage.LoadImage;
import com.melsatra.loadImage.ProgressLayoutView;

/**
 * A LoadImage for a full-screen page: two fingers zoom the picture (1x to 4x), and the bound
 * ProgressLayoutView shows a spinner while the picture downloads. While zoomed in, the parent
 * (the pager) does not take the touches.
 */
public class GestureImageView extends LoadImage {
    private static final float MAX_SCALE = 4f;

    private ProgressLayoutView progressLayoutView;
    private final ScaleGestureDetector scaleDetector;
    private float scale = 1f;

    public GestureImageView(Context context) {
        this(context, null);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamped to the range 1 to 4: at 3.5, a factor of 1.5 gives 5.25, which is kept
                // at 4; at 1, a factor of 0.8 gives 0.8, which is kept at 1.
                scale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    public void setProgressLayoutView(ProgressLayoutView progressLayoutView) {
        this.progressLayoutView = progressLayoutView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (getParent() != null) {
            // Recomputed on every event, so once a single finger moves an unzoomed picture, the
            // parent may intercept again and the pager can swipe.
            getParent().requestDisallowInterceptTouchEvent(event.getPointerCount() > 1 || scale > 1f);
        }
        // Always consuming the event keeps the rest of the gesture coming to this view and its
        // detector.
        return true;
    }

    @Override
    protected void onLoadStart() {
        if (progressLayoutView != null) {
            progressLayoutView.setLoading(true);
        }
    }

    @Override
    protected void onLoadEnd() {
        if (progressLayoutView != null) {
            progressLayoutView.setLoading(false);
        }
    }
}
