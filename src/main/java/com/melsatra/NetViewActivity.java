/*
 * Main tabbed screen: a ViewPager of fragments kept in step with a three-button RadioGroup tab
 * bar. initModeView builds the pages and tabs for login or guest mode. Paging calls setCurrTab to
 * check the matching tab, and tapping a tab goes through mOnCheckedChangeListener to move the
 * pager. setCurrTab detaches that listener while checking, so the two paths do not drive each
 * other. Static in and out hold a one-shot transition that the next onStart or onResume applies
 * and then clears.
 */
package com.melsatra;

import android.app.NotificationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.melsatra.adapter.MyFragmentAdapter;
import com.melsatra.animation.CubeTransformer;
import com.melsatra.fragment.FriendCamFragment;
import com.melsatra.fragment.MoreFragment;
import com.melsatra.fragment.MyCamFragment;
import com.melsatra.manager.NVAppManager;
import com.melsatra.push.NVPushManager;
import com.seldefen.eview.R;

import java.util.ArrayList;
import java.util.List;

public class NetViewActivity extends FragmentActivity
{

    // Fragments in activity.
    private List<Fragment> fragmentList = new ArrayList<Fragment>();

    // custom FragmentAdapter
    private MyFragmentAdapter fAdapter;

    // ViewPager component of main activity.
    private ViewPager viewPager;

    private RadioGroup group;

    private RadioButton myCamTab;

    private RadioButton friendCamTab;

    private RadioButton moreTab;

    public static boolean hasBeenInited = false;

    /**
     * Animation resource IDs set by setAnim; both must be nonzero for the transition to apply.
     */
    public static int in = 0;

    public static int out = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The theme is set before super.onCreate so it applies when the window is created.
        // requestWindowFeature must come before setContentView, because the framework rejects it
        // afterwards.
        setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.netview_main_layout);
        initModeView();
    }

    private void initModeView()
    {
        if (NVAppManager.getInstance().isLoginMode(this))
        {
            initFragment(true);
            loadActivities(true);
        }
        else
        {
            initFragment(false);
            loadActivities(false);
        }
    }
    
    private void initFragment(boolean isLogin)
    {
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setPageTransformer(true, new CubeTransformer());
        // Pages are ordered MyCam, FriendCam (login mode only), More, so More sits at index 2 when
        // logged in and at index 1 otherwise.
        fragmentList.add(new MyCamFragment());

        if (isLogin)
        {
            fragmentList.add(new FriendCamFragment());
        }
        fragmentList.add(new MoreFragment());

        fAdapter = new MyFragmentAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(fAdapter);

        // add onPageChangeListener for ViewPage
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
                setCurrTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
        });
    }

    // set radio group checked by the selected fragment.
    private void setCurrTab(int index)
    {
        // group stays null until loadActivities runs, so page changes before then leave the tabs
        // untouched.
        if (group != null)
        {

            // Every icon is reset to normal first, and then only the selected tab gets its active
            // icon.
            initImage();
            // Detached so the check() below does not fire onCheckedChanged, which would call
            // setCurrentItem again for the page already showing.
            group.setOnCheckedChangeListener(null);
            // Tabs are matched by fragment type, not index. In guest mode page 1 is MoreFragment,
            // so it checks radio_button2.
            if (fragmentList.get(index) instanceof MyCamFragment)
            {
                group.check(R.id.radio_button0);
                myCamTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab1_active, 0, 0);
            }
            else if (fragmentList.get(index) instanceof FriendCamFragment)
            {
                group.check(R.id.radio_button1);
                friendCamTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab2_active, 0, 0);
            }
            else if (fragmentList.get(index) instanceof MoreFragment)
            {
                group.check(R.id.radio_button2);
                moreTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab3_active, 0, 0);
            }
            group.setOnCheckedChangeListener(mOnCheckedChangeListener);
        }

    }

    private void initImage()
    {
        myCamTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab1_normal, 0, 0);
        friendCamTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab2_normal, 0, 0);
        moreTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab3_normal, 0, 0);
    }

    /**
     * Handles taps on the tab bar, mapping each button to a fixed pager index 0, 1 or 2, which
     * matches the login-mode page order.
     */
    RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId)
        {
            initImage();
            switch (checkedId)
            {
                // for "MyCamFragment".
                case R.id.radio_button0:
                    myCamTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab1_active, 0, 0);
                    viewPager.setCurrentItem(0);
                    break;
                // for "FriendCam".
                case R.id.radio_button1:
                    friendCamTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab2_active, 0, 0);
                    viewPager.setCurrentItem(1);
                    break;
                // for "MoreFragment".
                case R.id.radio_button2:
                    viewPager.setCurrentItem(2);
                    moreTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab3_active, 0, 0);
                    break;
                default:
                    break;
            }
        }
    };

    // load the three radio buttons of the tab bar.
    public void loadActivities(boolean isLogin)
    {
        // Must run after initFragment. Setting the listener and then checking myCamTab fires
        // onCheckedChanged, which calls setCurrentItem(0) on viewPager.
        group = (RadioGroup) findViewById(R.id.main_radio);
        myCamTab = (RadioButton) findViewById(R.id.radio_button0);
        friendCamTab = (RadioButton) findViewById(R.id.radio_button1);
        moreTab = (RadioButton) findViewById(R.id.radio_button2);
        group.setOnCheckedChangeListener(mOnCheckedChangeListener);
        myCamTab.setChecked(true);
        if (isLogin)
        {
            myCamTab.setText(getString(R.string.mycam_str));

            friendCamTab.setVisibility(View.VISIBLE);
        }
        else
        {
            myCamTab.setText(getString(R.string.nearby_devices));
            // GONE also frees the button's space, so the guest tab bar shows only two tabs.
            friendCamTab.setVisibility(View.GONE);
        }
    }

    /**
     * Stores a transition for this activity's next start or resume. The fields are static, so
     * every instance shares them.
     */
    public static void setAnim(int inAnim, int outAnim)
    {
        NetViewActivity.in = inAnim;
        NetViewActivity.out = outAnim;
    }

    public static void clearAnim()
    {
        in = 0;
        out = 0;
    }

    @Override
    protected void onStart()
    {
        Log.d("MyLOG", "onStart " + this);
        // Applied at most once: clearAnim zeroes both values, so the later check in onResume fails
        // unless setAnim is called again.
        if (in != 0 && out != 0)
        {
            super.overridePendingTransition(in, out);
            clearAnim();
        }
        super.onStart();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    protected void onResume()
    {
        Log.d("MyLOG", "onResume " + this);
        // Both fragment flags are set on every resume, whichever tab is showing.
        MyCamFragment.needRefresh = true;
        FriendCamFragment.needRefresh = true;

        if (in != 0 && out != 0)
        {
            super.overridePendingTransition(in, out);
            clearAnim();
        }
        // Clears all of this app's notifications whenever the main screen returns to the
        // foreground.
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        Log.d("MyLOG", "onPause " + this);
        super.onPause();
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        // Push binding is repeated each time the screen leaves the foreground.
        NVPushManager.repeatPushBind(this);
        
    }

    @Override
    protected void onStop()
    {
        Log.d("MyLOG", "onStop " + this);
        super.onStop();
    }
    
    @Override
    protected void onDestroy()
    {
        Log.d("MyLOG", "onDestroy " + this);
        super.onDestroy();
    }
}
