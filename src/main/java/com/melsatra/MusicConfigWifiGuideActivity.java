/*
 * Plays a Wi-Fi configuration message, built from the saved network name and password, through an
 * audio player. The ssid and password are read from the "qrcodeconfig" preferences when the screen
 * opens. Each tap on the play view cancels any running PlayMusicTask and starts a new one. The
 * task holds a non-cancelable spinner dialog and disables the play view while the message plays
 * off the main thread, then restores both when it ends or is cancelled. Back hands over to
 * GetLocalWiFiListActivity and closes; done just closes.
 */
package com.melsatra;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.android.common.RSEncodePlayer;
import com.seldefen.eview.R;

public class MusicConfigWifiGuideActivity extends NVBaseActivity {

	private final String                TAG  = "MusicConfigWifiGuide2Activity";

	private MusicConfigWifiGuideActivity mainActivity = null;

	private String ssid;
	private String password;
	private PlayMusicTask playMusicTask;
	private View playView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.music_configwifi_guide3_layout);
		mainActivity = this;

		SharedPreferences sp = getSharedPreferences("qrcodeconfig", MODE_PRIVATE);
		// The defaults are the four-letter string "null", not a Java null, so a message is still
		// built when nothing was saved.
		ssid = sp.getString("ssid", "null");
		password = sp.getString("password", "null");

		findViewById(R.id.navbar_back_button_tv).setVisibility(View.VISIBLE);
		findViewById(R.id.navbar_back_button_tv).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GetLocalWiFiListActivity.musicConfigWifi(mainActivity);
				finish();
			}
		});

		findViewById(R.id.help_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mainActivity, CamHelpActivity.class);
				// The help screen's mode is a static field, so it must be set before the activity
				// starts and reads it.
				CamHelpActivity.mode = CamHelpActivity.MODE_MUSIC_WIFI_CONFIG_HELP;
				startActivity(it);
			}
		});
		
		TextView doneView = (TextView)findViewById(R.id.navbar_next_button_tv);
		doneView.setText(R.string.navbar_button_done_str);
		doneView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});

		playView = findViewById(R.id.textView1);
		playView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any earlier task is cancelled first, so at most one playback dialog is tracked
				// by this screen.
				if(playMusicTask != null){
					playMusicTask.cancel(true);
					playMusicTask = null;
				}
				playMusicTask = new PlayMusicTask();
				playMusicTask.execute();
			}
		});

	}


	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops the playback; its onCancelled only comes after this screen's window is
		// gone, so the dialog is dismissed here.
		if(playMusicTask != null) {
			playMusicTask.cancel(true);
			if(playMusicTask.pd != null) {
				playMusicTask.pd.dismiss();
			}
			playMusicTask = null;
		}
		super.onDestroy();
	}

	private final class PlayMusicTask extends AsyncTask<Void, Void, Void>{

		ProgressDialog pd = null;

		@Override
		protected void onPreExecute() {

			// The view is made unclickable until onPostExecute or onCancelled restores it.
			playView.setClickable(false);

			pd = new ProgressDialog(mainActivity);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setTitle(R.string.ok_alert_title);
			pd.setMessage(getString(R.string.musicplay_play_notice));
			pd.setCanceledOnTouchOutside(false);
			// The dialog cannot be closed by back or by touch, so it closes only when the task
			// finishes, is cancelled, or the screen is destroyed.
			pd.setCancelable(false);
			pd.show();

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			Log.e(TAG, ssid);
			
			// Runs on the task's worker thread; onPostExecute follows on the main thread once play
			// returns.
			RSEncodePlayer.getPlayer().play(NVBusinessUtilA.getWiFiConfigMessage(ssid, password));
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			playView.setClickable(true);

			pd.dismiss();
			pd = null;
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {

			playView.setClickable(true);

			// pd is nulled on both end paths, which is why onDestroy checks it before dismissing.
			pd.dismiss();
			pd = null;
			super.onCancelled();
		}
	}
}
