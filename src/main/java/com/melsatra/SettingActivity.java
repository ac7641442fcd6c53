/*
 * Hosts the camera settings fragment declared in activity_setting under the id camra_setting, and
 * makes the fragment's back control close this activity.
 */
package com.melsatra;

import android.os.Bundle;
import android.view.View;

import com.melsatra.fragment.CamraSettingFragment;
import com.seldefen.eview.R;

public class SettingActivity extends NVBaseActivity {
	
	CamraSettingFragment settingFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_setting);
		settingFragment = (CamraSettingFragment) this.getSupportFragmentManager().findFragmentById(R.id.camra_setting);
		settingFragment.setBackOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
