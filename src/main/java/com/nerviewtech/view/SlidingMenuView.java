/*
 * Places all three children on one horizontal line: the left menu just left of x = 0, the body
 * over 0 to width, and the right menu just past width. A menu is uncovered by scrolling this whole
 * view, not by moving children. init must run after the children are added, because it picks the
 * menus by their positions beside the body. Until it runs, both menu fields are null and every
 * child is measured and laid out like the body.
 */
package com.nerviewtech.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A body with a menu hidden at each side. Its children, in layout order, are the left menu, the
 * body (handed to init) and the right menu; the body fills this view, and each menu is as wide
 * as its layout width asks (match_parent or wrap_content at most this view's width, a fixed
 * width as given, even if wider). showLeftMenu and showRightMenu slide the
 * body aside to uncover that menu, or close it again when it is already open.
 */
public class SlidingMenuView extends ViewGroup {
    private View leftMenu;
    private View body;
    private View rightMenu;

    public SlidingMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The menus are the body's neighbours by child index. A body that is not a child gives index
     * -1 and leaves both menus null.
     */
    public void init(View body) {
        this.body = body;
        int index = indexOfChild(body);
        leftMenu = index > 0 ? getChildAt(index - 1) : null;
        rightMenu = index >= 0 && index + 1 < getChildCount() ? getChildAt(index + 1) : null;
        // Resets the scroll so a menu that was open does not stay shown; requestLayout measures
        // the menus again under their own width rule.
        scrollTo(0, 0);
        requestLayout();
    }

    public void showLeftMenu() {
        if (leftMenu == null) {
            return;
        }
        // Scrolling to minus the menu width shows the left menu; a 240 px menu laid out from -240
        // to 0 comes fully into view. Calling again at that position returns to 0. The measured
        // width is 0 before the first measure pass.
        int target = -leftMenu.getMeasuredWidth();
        scrollTo(getScrollX() == target ? 0 : target, 0);
    }

    public void showRightMenu() {
        if (rightMenu == null) {
            return;
        }
        // The mirror of showLeftMenu. Calling it while the left menu is open jumps straight to the
        // right menu.
        int target = rightMenu.getMeasuredWidth();
        scrollTo(getScrollX() == target ? 0 : target, 0);
    }

    /**
     * Acts only when scrolled right, so an open left menu stays open.
     */
    public void closeRightMenu() {
        if (getScrollX() > 0) {
            scrollTo(0, 0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Takes the spec sizes whatever their mode, so an UNSPECIFIED spec of size 0 measures this
        // view as 0.
        setMeasuredDimension(width, height);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childWidthSpec;
            if (child == leftMenu || child == rightMenu) {
                // With an AT_MOST parent spec, match_parent comes back as AT_MOST width, so a menu
                // can measure narrower than this view. A fixed 1200 px width in a 1080 px view
                // stays EXACTLY 1200.
                childWidthSpec = getChildMeasureSpec(
                        MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), 0, child.getLayoutParams().width);
            } else {
                // Any other child, including the body, takes exactly this view's width.
                childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
            child.measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            if (child == leftMenu) {
                // Each menu's extent comes from its measured width; every child spans the full
                // height.
                child.layout(-w, 0, 0, height);
            } else if (child == rightMenu) {
                child.layout(width, 0, width + w, height);
            } else {
                child.layout(0, 0, width, height);
            }
        }
    }
}
