/*
 * Gives each visible page a Y rotation of up to 90 degrees in step with its offset from the
 * centre, and resets pages that are fully off screen.
 */
package com.melsatra.animation;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Turns the pages like the faces of a cube: each page rotates about its edge shared with the
 * neighbour page.
 */
public class CubeTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float position) {
        // At -1 or 1 and beyond, a page is a full width away or more, so it is not visible.
        if (position <= -1 || position >= 1) {
            // Off screen: back to the plain state, so a page reused later is not left turned.
            view.setRotationY(0);
            return;
        }
        // A page left of centre turns about its right edge, and one right of centre about its left
        // edge, so the two turn about their shared edge.
        view.setPivotX(position < 0 ? view.getWidth() : 0);
        view.setPivotY(view.getHeight() * 0.5f);
        // At position -0.5, for example, the page is turned -45 degrees about its right edge, and
        // its neighbour at 0.5 is turned 45 degrees about its left edge.
        view.setRotationY(90f * position);
    }
}
