/*
 * Builds the tablet video screen from three parts: a sliding menu with a settings pane on the
 * right and a more pane on the left, a pager of camera lists in the middle, and the player that
 * the base class sets up. onCreate wires these in a fixed order. The login mode decides whether
 * the pager holds one list page or two and whether the friend tab is shown. Picking a device in
 * either list goes through deviceChange, which points the settings pane and the player at it. One
 * checked-change listener serves both radio groups, and setCurrTab keeps the list tabs in step
 * with pager swipes.
 */
package com.melsatra.activity.video;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.nerviewtech.view.SlidingMenuView;
import com.belvenix.business.NVBusinessUtil;
import com.melsatra.adapter.MyFragmentAdapter;
import com.melsatra.animation.CubeTransformer;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.fragment.CamraSettingFragment;
import com.melsatra.fragment.FriendCamFragment;
import com.melsatra.fragment.LoginOrRegFragment;
import com.melsatra.fragment.MoreFragment;
import com.melsatra.fragment.MyCamFragment;
import com.melsatra.manager.NVAppManager;
import com.seldefen.eview.R;

import java.util.ArrayList;
import java.util.List;

/*
 * 1.加载界面fragment
 */
public class PadVideoActivity extends BaseVedioActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so that the views inflated
        // from the layout pick it up.
        setTheme(android.R.style.Theme_Holo_Light);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pad_layout);
        super.initVideoView();
         
        // initView must run before initFragment because the list fragments receive deviceChange,
        // and deviceChange calls camraSettingFragment, so that field has to be set first.
        initView();
        // Read only once here, so the page count and tab labels fixed below stay as they are for
        // the life of this screen.
        boolean isLogin = NVAppManager.getInstance().isLoginMode(this);
        initFragment(isLogin);
        // loadActivities comes after initFragment because checking myCamRadioBtn fires the
        // listener, which calls camListViewPager.setCurrentItem(0); the pager must already be
        // found and have its adapter.
        loadActivities(isLogin);
        setTitleView();
    }
   

    @Override
    protected void onResume() {
        super.onResume();
    }

    ViewPager camListViewPager;
    CamraSettingFragment camraSettingFragment;
    // 滑动菜单右侧设置 ---中间----左侧更多按钮
    CheckBox settingMenuCB, moreMenuCB;
    MyFragmentAdapter fAdapter;
    // 中间的fragment
    List<Fragment> fragmentList = new ArrayList<Fragment>();
    // 摄像机列表和好友摄像机列表
    RadioGroup group,liveReplayGroup;
    RadioButton myCamRadioBtn, friendRadioBtn, liveRadioBtn, replayRadioBtn;
    
    SlidingMenuView slidingMenuView;
    LoginOrRegFragment loginOrRegFragment;
    FragmentManager fragmentManager;

    MoreFragment moreFragment;

    private void setTitleView(){
        moreMenuCB = (CheckBox) findViewById(R.id.more_cb);// 左边更多
        moreMenuCB.setBackgroundColor(getResources().getColor(R.color.white));
        settingMenuCB = (CheckBox) findViewById(R.id.setting_tv_cb);// 右边设置
        moreMenuCB.setChecked(false);
        settingMenuCB.setChecked(false);
        
        settingMenuCB.setOnClickListener(listener);
        moreMenuCB.setOnClickListener(listener);
    }

    private void initView() {
        // The login fragment gets a hook that releases the player whenever it asks for playback to
        // stop.
        loginOrRegFragment = new LoginOrRegFragment(){
            @Override
            public void playerNeedStop() {
                video.releaseVideo();
            }
        };

        // Both fragments are declared in the layout. If camra_seting is missing, the
        // setBackOnClickListener call below fails with a null pointer.
        camraSettingFragment = (CamraSettingFragment) getSupportFragmentManager().findFragmentById(
                R.id.camra_seting);
        moreFragment = (MoreFragment) this.getSupportFragmentManager().findFragmentById(R.id.more_fragment);
        slidingMenuView = ((SlidingMenuView) findViewById(R.id.sliding_menu_view));
        slidingMenuView.init(findViewById(R.id.view_body));
        // The back control in the settings pane closes the right menu, which setting_tv_cb opens.
        camraSettingFragment.setBackOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                slidingMenuView.closeRightMenu();
            }
        });

    }

    private void initFragment(boolean isLogin) {
        camListViewPager = (ViewPager) findViewById(R.id.view_pager);
        camListViewPager.setPageTransformer(true, new CubeTransformer());// 设置切换效果
        
        MyCamFragment myCamFg = new MyCamFragment();// 摄像机页
        // Both list pages share deviceChange, so a pick in either list runs the same player
        // switch.
        myCamFg.setOnDeviceSelectChangeListener(deviceChange);
        fragmentList.add(myCamFg);
        // 登录后才显示好友摄像机列表
        if (isLogin) {
            FriendCamFragment friendCamFg = new FriendCamFragment();// 好友摄像机页
            friendCamFg.setOnDeviceSelectChangeListener(deviceChange);
            fragmentList.add(friendCamFg);
        }
        // The adapter gets fragmentList, so page i is fragmentList.get(i); without login only
        // index 0 exists.
        fAdapter = new MyFragmentAdapter(getSupportFragmentManager(), fragmentList);
        camListViewPager.setAdapter(fAdapter);
        camListViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Swipes drive the tabs. For example, settling on page 1 checks friendcam_list
                // through setCurrTab.
                setCurrTab(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 重置RadioButton切换按钮,此时不会触发mOnCheckedChangeListener
     */
    private void setCurrTab(int index) {
        // group stays null until loadActivities runs, so a page selection before that point is
        // ignored instead of throwing.
        if (group != null) {
            // The listener is detached while checking so the check does not call setCurrentItem
            // back on the pager that has just changed; it is attached again right after.
            group.setOnCheckedChangeListener(null);
            // The tab is picked by the type of the fragment on that page rather than by the raw
            // index.
            if (fragmentList.get(index) instanceof MyCamFragment) {
                group.check(R.id.mycam_list);
            } else if (fragmentList.get(index) instanceof FriendCamFragment) {
                group.check(R.id.friendcam_list);
            }
            group.setOnCheckedChangeListener(mOnCheckedChangeListener);
        }
    }

    private void loadActivities(boolean isLogin) {
        group = (RadioGroup) findViewById(R.id.radio_group);
        liveReplayGroup = (RadioGroup) findViewById(R.id.radio_group_live_replay);
        // Both groups share mOnCheckedChangeListener; their button ids differ, so its switch tells
        // them apart.
        liveReplayGroup.setOnCheckedChangeListener(mOnCheckedChangeListener);
        
        myCamRadioBtn = ((RadioButton) findViewById(R.id.mycam_list));
        friendRadioBtn = ((RadioButton) findViewById(R.id.friendcam_list));
        liveRadioBtn = (RadioButton) findViewById(R.id.live);
        replayRadioBtn = (RadioButton) findViewById(R.id.replay);
        
        // Attached before myCamRadioBtn is checked, so that check already runs the listener and
        // sets the pager to page 0.
        group.setOnCheckedChangeListener(mOnCheckedChangeListener);
        // 默认选择摄像机列表为登录后的主页
        myCamRadioBtn.setChecked(true);
        // 未登录时只显示附近设备列表
        if (isLogin) {
            // When logged in, the first page lists the user's own cameras and the friend tab
            // shows. Otherwise the first page lists nearby devices and the friend tab is removed
            // from the layout, which matches the single page built in initFragment.
            myCamRadioBtn.setText(getString(R.string.mycam_str));
            friendRadioBtn.setVisibility(View.VISIBLE);
        } else {
            myCamRadioBtn.setText(getString(R.string.nearby_devices));
            friendRadioBtn.setVisibility(View.GONE);
        }
    }

    /**
     * button点击事件
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v instanceof CheckBox) {
                ((CheckBox) v).isChecked();
            }
            // more_cb opens the left pane and setting_tv_cb opens the right pane; any other id
            // does nothing.
            switch (v.getId()) {
            case R.id.more_cb:
                slidingMenuView.showLeftMenu();
                break;

            case R.id.setting_tv_cb:
                slidingMenuView.showRightMenu();
                break;

            }
        }
    };

    /**
     * Callback the camera list fragments use to report a picked device and whether it belongs to
     * the user.
     */
    public interface onDeviceSelectChangeListener {
        void onDeviceSelectChange(NVDeviceNode device , boolean isMyDevice);
    }

    private onDeviceSelectChangeListener deviceChange = new onDeviceSelectChangeListener() {
        @Override
        public void onDeviceSelectChange(NVDeviceNode device , boolean isMyDevice) {
            // 设备选择改变 ,切换视频
            camraSettingFragment.change(device);
            // The picked device becomes the current node, and NVBusinessUtil turns its firmware
            // string into a version number.
            cameraNode = device;
            romVer = NVBusinessUtil.getCameraRomVerNum(cameraNode.currentFirmware);
            // The current stream is released before the player switches devices, and a shake
            // animation then marks the change.
            video.releaseVideo();
            video.changeDeviceNode(device);
            video.startAnimation(AnimationUtils.loadAnimation(PadVideoActivity.this, R.anim.shake_y));//抖动动画
            // Live and replay switching is hidden for devices the user does not own; INVISIBLE
            // keeps the group's space, so the rest of the layout does not shift.
            if(!isMyDevice){
                liveReplayGroup.setVisibility(View.INVISIBLE);
            }else{
                liveReplayGroup.setVisibility(View.VISIBLE);
            }
            //判断是否操作权限e.g:状态信息
            setStateView(device,isMyDevice);
        }
    };
    /**
     * 实时视频 回放切换按钮监听
     */
    RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Ids from both groups arrive here: the list tabs move the pager, while live and
            // replay change playback.
            switch (checkedId) {
                case R.id.mycam_list:
                    camListViewPager.setCurrentItem(0);
                    break;
                // Page 1 exists only when logged in, and without login the friend tab is GONE, so
                // it cannot be tapped.
                case R.id.friendcam_list:
                    camListViewPager.setCurrentItem(1);
                    break;
                case R.id.live:
                    resetLive();
                    break;
                case R.id.replay:
                    // If replay cannot start, live is checked again. That check fires this
                    // listener with R.id.live, so resetLive runs and playback falls back to live.
                    if (video.canStartPickReplay()) {
                        gotoReplayActivity();
                    }else{
                        liveReplayGroup.check(R.id.live);
                    }
                    
                    break;
            }
        }
    };
}
