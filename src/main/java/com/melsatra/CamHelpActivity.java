/*
 * Shows a swipeable help guide whose pages are picked by the static mode, with a page/total title
 * and animated arrows that step between pages. onCreate wires the views, initFragments fills the
 * fragment list for the mode and attaches the adapter and page listener, and showTriangleView sets
 * up the arrows for page 0 and again for each page selected. Callers set mode before launching the
 * screen.
 */
package com.melsatra;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.melsatra.adapter.MyFragmentAdapter;
import com.melsatra.animation.CubeTransformer;
import com.melsatra.fragment.CamHelpFragment;
import com.seldefen.eview.R;

import java.util.ArrayList;
import java.util.List;

public class CamHelpActivity extends NVBaseActivity {

    public static int MODE_WIFI_CONFIG_HELP = 10;// 二维码配网的引导
    public static int MODE_MUSIC_WIFI_CONFIG_HELP = 15; // 声波配网的引导
    public static int MODE_ADD_CAMERA_HELP1 = 11;
    public static int MODE_ADD_CAMERA_HELP2 = 12;
    public static String KEY_FOR_MODE = "key_for_mode";
    /**
     * Read by initFragments on creation; being static, a value set by a caller stays in force for
     * later launches too.
     */
    public static int mode = MODE_WIFI_CONFIG_HELP;
    /**
     * Pages of the guide, in display order; its size drives the title and the arrows.
     */
    List<Fragment> list = new ArrayList<Fragment>();
    private TextView titleTextView;

    TextView leftArrow;
    TextView rightArrow;

    ViewPager viewPager;
    
    Animation animation ;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_help);
        TextView backButton = (TextView) findViewById(R.id.navbar_back_button_tv);
        View nextButton = findViewById(R.id.navbar_next_button_tv);
        // The guide uses only the back button, so the next button is hidden.
        nextButton.setVisibility(View.INVISIBLE);
        titleTextView = (TextView) findViewById(R.id.navbar_label_tv);
        leftArrow = (TextView) findViewById(R.id.left_an);
        rightArrow = (TextView) findViewById(R.id.right_an);
        viewPager = (ViewPager) findViewById(R.id.vPager);
        viewPager.setPageTransformer(true, new CubeTransformer());
        // One animation instance is shared by both arrows and restarted on each page change.
        animation=AnimationUtils.loadAnimation(this, R.anim.triangle_anim);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initFragments();
        showTriangleView(0);
    }

    /**
     * Shows only the arrows that lead to an existing page and points their clicks at the
     * neighbours of index.
     */
    private void showTriangleView(int index) {
        leftArrow.clearAnimation();
        rightArrow.clearAnimation();
        // With one or two pages both arrows stay hidden; the two Wi-Fi modes give three pages, the
        // camera modes one.
        if(list.size() > 2){
            if(index>=1&&index<(list.size()-1)) {
                leftArrow.startAnimation(animation);
                rightArrow.startAnimation(animation);
                leftArrow.setVisibility(View.VISIBLE);
                rightArrow.setVisibility(View.VISIBLE);
            }  else if(index == list.size() - 1){
                leftArrow.startAnimation(animation);
                leftArrow.setVisibility(View.VISIBLE);
                rightArrow.setVisibility(View.GONE);
            } else if(index==0) {
                rightArrow.startAnimation(animation);
                leftArrow.setVisibility(View.GONE);
                rightArrow.setVisibility(View.VISIBLE);
            }
        }else{
            leftArrow.setVisibility(View.GONE);
            rightArrow.setVisibility(View.GONE);
        }
        // The listeners capture index, so they are set again on every call to follow the current
        // page.
        leftArrow.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(index - 1);
            }
        });
        rightArrow.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(index + 1);
            }
        });
    }

    private void initFragments() {
        // A mode matching none of these leaves the list empty, and the title then reads 1/0.
        if (mode == MODE_ADD_CAMERA_HELP1) {
            list.add(new CamHelpFragment(R.layout.add_camera_step1_help_fg));
        } else if (mode == MODE_ADD_CAMERA_HELP2) {
            list.add(new CamHelpFragment(R.layout.add_camera_help_layout));
        } else if (mode == MODE_WIFI_CONFIG_HELP) {
            list.add(new CamHelpFragment(R.layout.qrcodeconfigwifi_guide_layout));
            list.add(new CamHelpFragment(R.layout.qrcodeconfigwifi_guide2_layout));
            list.add(new CamHelpFragment(R.layout.qrcodeconfigwifi_guide4_layout));
        } else if (mode == MODE_MUSIC_WIFI_CONFIG_HELP) {
            list.add(new CamHelpFragment(R.layout.qrcodeconfigwifi_guide_layout));
            list.add(new CamHelpFragment(R.layout.music_configwifi_guide2_layout));
            list.add(new CamHelpFragment(R.layout.qrcodeconfigwifi_guide4_layout));
        }
            // The title starts at page 1 and onPageSelected updates it from then on.
            titleTextView.setText("1/" + list.size());
            MyFragmentAdapter adapter=new MyFragmentAdapter(getSupportFragmentManager(), list);
            viewPager.setAdapter(adapter);
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    // Arrows and title are updated together so both follow swipes as well as arrow
                    // taps.
                    showTriangleView(position);
                    titleTextView.setText(String.valueOf(position + 1) + "/"
                            + list.size());
                }
                
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
                
                @Override
                public void onPageScrollStateChanged(int state) {}
            });
    }
}
