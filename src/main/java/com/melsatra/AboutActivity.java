/*
 * Shows a static about screen with no title bar. The shared navigation bar's next button is
 * hidden, and its back button is shown and closes the screen. Each lifecycle callback writes a
 * debug log entry tagged MyLOG before passing on to the superclass.
 */
package com.melsatra;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.seldefen.eview.R;

public class AboutActivity extends NVBaseActivity {

	private AboutActivity mainActivity = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mainActivity = this;
		// Window features must be requested before setContentView, or Android throws, so this call
		// stays ahead of the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about);
		findViewById(R.id.navbar_next_button_tv).setVisibility(View.INVISIBLE);
		setEvents();
	}

	public void setEvents() {
		final TextView back = (TextView) findViewById(R.id.navbar_back_button_tv);
		findViewById(R.id.navbar_back_button_tv).setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mainActivity.finish();

			}
		});
	}

	@Override
	protected void onStart() {
		Log.d("MyLOG", "onStart " + this);
		super.onStart();
	}

	@Override
	protected void onResume() {
		Log.d("MyLOG", "onResume " + this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		Log.d("MyLOG", "onPause " + this);
		super.onPause();
	}

	@Override
	protected void onStop() {
		Log.d("MyLOG", "onStop " + this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Log.d("MyLOG", "onDestroy " + this);
		super.onDestroy();
	}
}
