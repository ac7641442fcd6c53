/*
 * Runs the phone video screen: the player from the base class, a ViewFlipper of two info pages,
 * and a VideoControlFragment used as the control bar in landscape. The user changes pages with the
 * triangle arrows or a horizontal fling. curPage records the page on show, so a fling only moves
 * toward the other page. For a device the user does not own, setup turns off the second page, its
 * arrow, fling paging and the live/replay group once. Rotation switches between the full portrait
 * layout and a landscape layout that shows the player with a control bar that hides itself.
 */
package com.melsatra.activity.video;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ViewFlipper;

import com.melsatra.fragment.VideoControlFragment;
import com.seldefen.eview.R;

public class PhoneVideoActivity extends BaseVedioActivity {

    ViewFlipper mViewFlipper;
    FragmentManager fragmentManager;
    VideoControlFragment videoControlFragment;
    RadioButton liveRB, replayRB;
    RadioGroup selectRadioGroup;
    View flagView, triangleRight, triangleLeft; // 获取到当前的窗口控件
    GestureDetector detector;
    int curPage = 0;

    /**
     * Page markers for curPage; their values only need to differ from each other.
     */
    private final int FIRSTPAGE = 101;
    private final int SECONDPAGE = 102;

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v instanceof CheckBox) {
                ((CheckBox) v).isChecked();
            }
            // triangle_right_id moves forward to page two and triangle_left_id moves back to page
            // one; the back button releases the player before finish().
            switch (v.getId()) {
                case R.id.triangle_right_id:
                    scrollRight2Left();
                    break;
                case R.id.ocam_back_id:// 返回
                    video.releaseVideo();
                    finish();
                    break;
                case R.id.ocam_setting_id:// 设置
                    gotoSettingActivity();
                    break;
                case R.id.triangle_left_id:
                    scrollLeft2Right();
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_player_layout);
        initVideoView();
        initView();
    }

    private void initView() {
        videoControlFragment = (VideoControlFragment) getSupportFragmentManager().findFragmentById(
                R.id.camra_player_control);
        // The control fragment also goes to the base class, and updateControlView passes it to
        // findControlButtonView in landscape.
        super.setVideoControlFragment(videoControlFragment);
        findViewById(R.id.ocam_back_id).setOnClickListener(clickListener);
        findViewById(R.id.ocam_setting_id).setOnClickListener(clickListener);// 设置

        liveRB = (RadioButton) findViewById(R.id.ocam_live_button_id);// 实时
        replayRB = (RadioButton) findViewById(R.id.ocam_replay_button_id);// 回放
        mViewFlipper = (ViewFlipper) findViewById(R.id.ocam_scroll_vf);// 左右默认显示两个页面的ViewFilpper
        // The flipper starts on its first child, so curPage begins as FIRSTPAGE.
        curPage = FIRSTPAGE;
        triangleRight = findViewById(R.id.triangle_right_id);
        triangleRight.setOnClickListener(clickListener);
        triangleLeft = findViewById(R.id.triangle_left_id);
        triangleLeft.setOnClickListener(clickListener);
        // 滑动相关的控件
        detector = new GestureDetector(this, new MyGestureListener());// 定义手势类
        // Being long-clickable lets the flipper's own touch handling consume ACTION_DOWN, so the
        // move and up events of the same gesture keep reaching this listener and the detector sees
        // the whole fling.
        mViewFlipper.setLongClickable(true); // 允许长按屏幕
        mViewFlipper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() != R.id.ocam_scroll_vf) {
                    flagView = v;// 记录被触摸的控件
                }
                detector.onTouchEvent(event);
                // Returning false leaves each event to the flipper's own handling as well.
                return false;
            }
        });
        selectRadioGroup = (RadioGroup) findViewById(R.id.play_rg);
        selectRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than live counts as replay. If replay cannot start, live is checked
                // again, which re-enters this listener with the live id and calls resetLive.
                if (checkedId == R.id.ocam_live_button_id) {// 实时
                    resetLive();
                } else if (video.canStartPickReplay()) {
                    gotoReplayActivity();
                } else {
                    selectRadioGroup.check(R.id.ocam_live_button_id);
                }
            }
        });

        videoControlFragment.setVisibility(View.GONE);

        initMyOrFriendView();
    }

    /**
     * 判断是否是好友摄像机
     */
    private void initMyOrFriendView() {
        // For a device the user does not own, page two and its arrow are hidden, the touch
        // listener is removed so flings cannot turn the page, and live/replay is hidden. With no
        // arrow and no fling left to call scrollRight2Left, the flipper stays on page one.
        if (!isMyDevice()) {
            triangleRight.setVisibility(View.GONE);
            findViewById(R.id.pageTwo).setVisibility(View.GONE);
            mViewFlipper.setOnTouchListener(null);
            selectRadioGroup.setVisibility(View.GONE);
        }
    }

    // 向右滑动, 回到第一页
    public void scrollLeft2Right() {
        // The arrows are swapped so that only the one pointing to the other page is visible.
        triangleLeft.setVisibility(View.GONE);
        triangleRight.setVisibility(View.VISIBLE);
        mViewFlipper.clearAnimation();
        // The animations are set before showPrevious so that the move uses the left-to-right pair;
        // callers only reach this from page two.
        mViewFlipper.setInAnimation(getApplicationContext(), R.anim.in_left2right);
        mViewFlipper.setOutAnimation(getApplicationContext(), R.anim.out_left2right);
        mViewFlipper.showPrevious();
        curPage = FIRSTPAGE;
    }

    // 向左滑动, 进入第二页
    public void scrollRight2Left() {
        triangleRight.setVisibility(View.GONE);
        triangleLeft.setVisibility(View.VISIBLE);
        mViewFlipper.clearAnimation();
        // The animations are set before showNext so that the move uses the right-to-left pair;
        // callers only reach this from page one.
        mViewFlipper.setInAnimation(getApplicationContext(), R.anim.in_right2left);
        mViewFlipper.setOutAnimation(getApplicationContext(), R.anim.out_right2left);
        mViewFlipper.showNext();
        curPage = SECONDPAGE;
    }

    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            flagView = null;// 在button上一滑就为null
            // Only a horizontal fling faster than 600 pixels per second turns the page, and only
            // toward the page not on show. Example: a fling from x=500 to x=200 with velocityX
            // -900 on FIRSTPAGE gives a negative difference and calls scrollRight2Left, while the
            // same fling on SECONDPAGE does nothing.
            if (mode != MODE_SHARE_DEVICE && Math.abs(velocityX) > 600) {// mode 为 13 时不切换页面
                if (e2.getX() - e1.getX() > 0 && curPage == SECONDPAGE) {
                    // 往右边滑动
                    scrollLeft2Right();
                } else if (e2.getX() - e1.getX() < 0 && curPage == FIRSTPAGE) {
                    // 往左边滑动
                    scrollRight2Left();
                }
            }
            // Every fling is reported as consumed, including flings that turn no page.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // With no recorded view the tap counts as not handled; otherwise the record is cleared
            // and the default result is returned.
            if (flagView == null) {
                return false;
            } else {
                flagView = null;
                return super.onSingleTapUp(e);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Android calls this only when the activity is declared to handle the change itself;
        // otherwise the activity is recreated and onCreate runs again.
        super.onConfigurationChanged(newConfig);
        updateControlView(newConfig);
    }

    /**
     * 切换屏幕时, 界面切换
     * 
     * @param config
     */
    private void updateControlView(Configuration config) {
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
            super.findControlButtonView(videoControlFragment);
            // The base class uses the control fragment's buttons in landscape and none in
            // portrait, and setShieldingFunction is applied again after each switch with the
            // current node and ownership.
            super.setShieldingFunction(cameraNode, isMyDevice());

            // Landscape hides the title, info, page flipper and ad area so the player fills the
            // screen.
            findViewById(R.id.ocam_title_ll).setVisibility(View.GONE);
            findViewById(R.id.ocam_info_ll).setVisibility(View.GONE);
            findViewById(R.id.ocam_scroll_vf).setVisibility(View.GONE);
            findViewById(R.id.ocam_layout_ad_ll).setVisibility(View.GONE);

            // Hiding of the control bar is scheduled with an argument of 3000, and the portrait
            // branch stops that task so the bar is not hidden there.
            videoControlFragment.startHiddenTask(this, 3000);
        } else {// 竖屏
            super.findControlButtonView(null);
            super.setShieldingFunction(cameraNode, isMyDevice());

            findViewById(R.id.ocam_title_ll).setVisibility(View.VISIBLE);
            findViewById(R.id.ocam_info_ll).setVisibility(View.VISIBLE);
            findViewById(R.id.ocam_scroll_vf).setVisibility(View.VISIBLE);
            findViewById(R.id.ocam_layout_ad_ll).setVisibility(View.VISIBLE);
            videoControlFragment.stopHiddenTask();
        }
    }
}
