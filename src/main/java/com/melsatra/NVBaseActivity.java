/*
 * On non-pad devices, switches to the Holo Light no-action-bar theme right after the framework's
 * onCreate.
 */
package com.melsatra;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.melsatra.manager.NVAppManager;

public class NVBaseActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!NVAppManager.getInstance().isPad()) 
		{
			this.setTheme(android.R.style.Theme_Holo_Light_NoActionBar);	
		}
	}
}
