/*
 * Supplies a plain ViewPager as the child that slides, and bases both edge tests on its adapter
 * and current page, so a pull starts only on the first or the last page.
 */
package com.melsatra.widget.pullToRefreshViewPager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager that is pulled past its first page (pull down: newer) or its last page (pull up:
 * older).
 */
public class PullToRefreshViewPager extends PullToRefreshBase<ViewPager> {

    public PullToRefreshViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ViewPager createRefreshableView(Context context, AttributeSet attrs) {
        // Built without attrs, so attributes from the layout apply only to the wrapper.
        return new ViewPager(context);
    }

    @Override
    protected boolean isReadyForPullStart() {
        PagerAdapter adapter = getRefreshableView().getAdapter();
        // Without an adapter there are no pages, so neither pull can begin.
        return adapter != null && getRefreshableView().getCurrentItem() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        PagerAdapter adapter = getRefreshableView().getAdapter();
        // With a one-page adapter both edge tests hold, so that page can be pulled either way.
        return adapter != null && getRefreshableView().getCurrentItem() == adapter.getCount() - 1;
    }
}
