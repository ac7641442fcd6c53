/*
 * Presents a menu of device types to add and routes each choice to the next setup screen. The two
 * camera entries open AddCameraStep1Activity with a mode value that tells it which camera kind to
 * set up. The switch, air-quality and weather-station entries all share one path into the
 * smart-device Wi-Fi configuration screen. Each forward path finishes this menu, so pressing back
 * from the next screen skips it.
 */
package com.melsatra;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.seldefen.eview.R;

public class AddCameraStep0Activity extends NVBaseActivity {

    private Activity mainActivity = null;
    private ProgressDialog pd = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mainActivity = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

            setContentView(R.layout.add_camera_step0_layout);
            findViewById(R.id.navbar_next_button_tv).setVisibility(View.INVISIBLE);
            findViewById(R.id.navbar_back_button_tv).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mainActivity.finish();
                }
            });

            findViewById(R.id.addcam_addcamera2).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    addNetViewCamera(AddCameraStep1Activity.KEY_MODE_NETVIEW_2);
                }
            });
            findViewById(R.id.addcam_addcamera3).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    addNetViewCamera(AddCameraStep1Activity.KEY_MODE_NETVIEW_3);
                }
            });
            findViewById(R.id.addcam_addswitch).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startConfigWifi();
                }
            });
            // Switch, air-quality and weather-station entries take the same Wi-Fi setup path; the
            // screen makes no distinction between them.
            findViewById(R.id.addcam_add_airquality).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startConfigWifi();
                }
            });
            findViewById(R.id.addcam_add_weather_station).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startConfigWifi();
                }
            });
    }	

	private void startConfigWifi() {
		
		Intent intent = new Intent(AddCameraStep0Activity.this,ConfigSmartDevicesActivity.class);
		// The target receives bind_flag as true, and finish removes this menu from the back stack.
		intent.putExtra("bind_flag", true);
		startActivity(intent);
		finish();
	}

    private void addNetViewCamera(int mode) {
        
        Intent intent = new Intent(AddCameraStep0Activity.this,
                AddCameraStep1Activity.class);
        // Step 1 reads this extra with a default of KEY_MODE_NETVIEW_2, so the camera kind chosen
        // here decides which instructions it shows.
        intent.putExtra(AddCameraStep1Activity.KEY_ADD_MODE, mode);
        startActivity(intent);
        
        // Called right after startActivity so the right-to-left slide replaces the default
        // transition for this switch.
        overridePendingTransition(R.anim.in_right2left, R.anim.out_right2left);
        finish();
        
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
