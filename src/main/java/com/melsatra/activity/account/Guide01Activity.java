/*
 * Runs a welcome pager that turns pages by itself every five seconds, with a dot row marking the
 * current page, and a button that opens Guide02Activity. A Timer started in onCreate and cancelled
 * in onDestroy raises index on its own thread and posts the page change to the UI thread. Manual
 * swipes update the same index through the page listener. instance is static so AccountActivity
 * can finish this screen after login or sign-up.
 */
package com.melsatra.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melsatra.animation.CubeTransformer;
import com.seldefen.eview.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Guide01Activity extends Activity {
    /**
     * Set in onCreate so AccountActivity.closeParentActivity can finish this screen.
     */
    public static Guide01Activity instance = null;
    public static boolean isNeedLogin = false;
    /**
     * Pages served by mAdapter. initViewPagerToolBar adds welcome_page2 only, so getCount returns
     * 1.
     */
    private List<View> pageList = new ArrayList<View>();
    private List<View> bottomRightViews = new ArrayList<View>();
    private List<ImageView> dotList;
    private ViewPager mViewPager;
    private View dotsView;
    private ImageView dot2;
    /**
     * Current page. It is written by the timer thread and by onPageSelected, and wrapped back to 0
     * on the UI thread.
     */
    private int index;
    private AsyncTask<List<String>, Void, Boolean> submitGetpasswordTask;
    private PagerAdapter mAdapter = new PagerAdapter() {

	@Override
	public boolean isViewFromObject(View view, Object object) {
	    return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	    // The adapter hands out the same View objects from pageList, so destroyItem detaches a
	    // view and instantiateItem attaches it again.
	    container.removeView(pageList.get(position));

	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
	    View view = pageList.get(position);
	    container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	    return view;
	}

	@Override
	public int getCount() {
	    return pageList.size();
	}
    };
    Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

	setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
	super.onCreate(savedInstanceState);
	// Set before initViews because initViewPagerToolBar inflates pages with instance as its
	// context.
	Guide01Activity.instance = this;
	setContentView(R.layout.activity_guide01);
	initViews();
	viewPagerStartPlay();
    }

    private void initViews() {
	initViewPagerToolBar();
	dotsView = findViewById(R.id.wel_dots_ll);
	findViewById(R.id.leve_btn).setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		Guide01Activity.this.startActivity(new Intent(Guide01Activity.this, Guide02Activity.class));
	    }
	});
    }

    private void initViewPagerToolBar() {
	LayoutInflater inflater = LayoutInflater.from(Guide01Activity.instance);
	inflater.inflate(R.layout.welcome_page1, null);

	View page2 = inflater.inflate(R.layout.welcome_page2, null);
	pageList.add(page2);

	dot2 = (ImageView) findViewById(R.id.wel_dot2_iv);

	dotList = new ArrayList<ImageView>();
	dotList.add(dot2);

	mViewPager = (ViewPager) findViewById(R.id.wel_viewpager);
	mViewPager.setPageTransformer(true, new CubeTransformer());
	mViewPager.setAdapter(mAdapter);

	mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

	    @Override
	    public void onPageSelected(int position) {
		checkDot(position);
		index = position;
	    }

	    @Override
	    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	    }

	    @Override
	    public void onPageScrollStateChanged(int state) {
	    }
	});
    }

    private void checkDot(int selectedPage) {
	// Only page 0 has a dot, dot2. Any other position leaves the dots unchanged.
	switch (selectedPage) {
	case 0:

	    dot2.setImageResource(R.drawable.page_chose_dot);
	    for (ImageView iv : dotList) {
		if (iv.equals(dot2)) {
		    continue;
		} else {
		    iv.setImageResource(R.drawable.page_unchose_dot);
		}
	    }
	    break;
	default:
	    break;
	}

    }

    @Override
    protected void onResume() {
	super.onResume();

    }

    @Override
    protected void onPause() {
	super.onPause();

    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
	viewPagerStopPlay();
    }

    private void showBusinessView() {
	dotsView.setVisibility(View.GONE);
	// Hides the dot row, every view in bottomRightViews and the pager.
	for (View view : bottomRightViews) {
	    view.setVisibility(View.GONE);
	}
	mViewPager.setVisibility(View.GONE);
    }

    private void viewPagerStartPlay() {
	if (timer == null) {
	    timer = new Timer();
	}
	// advance to the next page every 5 seconds, wrapping around at the end
	timer.schedule(new TimerTask() {

	    @Override
	    public void run() {
		// Worked example with one page: index goes from 0 to 1 here. The UI runnable then sees 1
		// >= 1, resets index to 0 and shows page 0 again.
		index++;
		runOnUiThread(new Runnable() {

		    @Override
		    public void run() {

			if (index >= pageList.size()) {
			    index = 0;
			}
			mViewPager.setCurrentItem(index);
			checkDot(index);
		    }
		});

	    }
	}, 5000, 5000);
    }

    private void viewPagerStopPlay() {
	// onDestroy calls this after onCreate has started the timer, so timer is set here. Cancelling
	// it stops further page turns once the activity is gone.
	timer.cancel();
	timer = null;
    }

}
