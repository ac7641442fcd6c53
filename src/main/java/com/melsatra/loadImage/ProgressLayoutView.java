/*
 * Pairs a zoomable picture with a loading spinner in one FrameLayout page; GestureImageView calls
 * setLoading from its download hooks to show or hide the spinner.
 */
package com.melsatra.loadImage;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.melsatra.loadImage.gesture.GestureImageView;

/**
 * A page holding one GestureImageView, with a spinner over it while its picture downloads.
 */
public class ProgressLayoutView extends FrameLayout {
    private final ProgressBar progressBar;

    public ProgressLayoutView(Context context) {
        super(context);
        progressBar = new ProgressBar(context);
        // Hidden until setLoading(true); the spinner exists before bindImageView, so setLoading
        // may be called first.
        progressBar.setVisibility(View.GONE);
    }

    /** Adds the image filling this layout, with the spinner centred on top. */
    public void bindImageView(GestureImageView imageView) {
        // Clears the earlier children so a rebind does not add progressBar a second time, which
        // addView would refuse because it already has a parent.
        removeAllViews();
        addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }
}
