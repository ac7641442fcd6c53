/*
 * Walks the user through a camera Wi-Fi change in three picture steps while polling the camera's
 * live info every six seconds. onCreate loads the current device node and shows step 1 right away.
 * It then starts the cycle request, whose onComplete callback drives the rest. The first offline
 * report advances the guide to steps 2 and 3. Later reports are checked against the SSID chosen
 * earlier, ending in a success close or a failure alert once polling has run for two minutes.
 * onDestroy stops the polling.
 */
package com.melsatra;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIGetDeviceLiveinfoRequest;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetDeviceLiveinfoResponse;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.manager.NVAppManager;
import com.melsatra.manager.NVTimerRequestManager;
import com.melsatra.misc.NumChanageTextView;
import com.seldefen.eview.R;

public class ConfigWifiStatusActivity extends NVBaseActivity implements View.OnClickListener{
	
	private TextView msgText;
	private NumChanageTextView countdownText;
	private TextView onlineText;
	private ImageView msgImage;
	private ImageView onlineImage;
	private TextView backButton;
	private TextView nextButton;
	private LinearLayout onlineLayout; 

	private TextView titleView;
	
	private NVDeviceNode cameraNode;
	/**
	 * Holds this instance and is used as the Context for toasts, dialogs, strings and locale
	 * lookups.
	 */
	private ConfigWifiStatusActivity mainActivity = null;
	
	private String errorMsg = null;
	
	private final int STEP_1 = 1;
	private final int STEP_2 = 2;
	private final int STEP_3 = 3;
	/**
	 * Starts true and is set false only once, so step 2 and step 3 are scheduled at most once per
	 * screen.
	 */
	private boolean awaitingOffline = true;
	
	/**
	 * Read from the intent extra and trimmed in isConfigSuccess, so the caller must supply it
	 * before a matching SSID can be reported.
	 */
	private String currSSID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainActivity = this;
		setContentView(R.layout.wifihelp_main_layout);
		cameraNode = NVAppManager.getInstance().getCurrentDeviceNode();
		// Without a current device node the screen closes before any view is bound or polling
		// starts.
		if(cameraNode == null){
			finish();
			return;
		}
		currSSID = this.getIntent().getStringExtra(ConfigWifiWifiListActivity.KEY_WIFISSID);
		initView();
		startStep(STEP_1, 0);
		// The delay is set before startCycleRequest, giving a poll every 6000 ms.
		nvTimerRequestManager.setRequestDelayTime(6 * 1000);
		nvTimerRequestManager.startCycleRequest();
	}

	private String TAG = "ConfigWifiStatusActivity";
	private void initView()
	{
		msgText = (TextView)findViewById(R.id.wifihelp_msg);
		countdownText = (NumChanageTextView)findViewById(R.id.wifihelp_msg_bytime);
		onlineText = (TextView)findViewById(R.id.wifihelp_isonline_msg);
		msgImage = (ImageView)findViewById(R.id.wifihelp_msg_image);
		onlineImage = (ImageView)findViewById(R.id.wifihelp_isonline_image);
		backButton = (TextView)findViewById(R.id.navbar_back_button_tv);
		nextButton = (TextView)findViewById(R.id.navbar_next_button_tv);
		// The next button is hidden and not clickable, so back is the only navigation on this
		// screen.
		nextButton.setVisibility(View.INVISIBLE);
		nextButton.setClickable(false);
		backButton.setOnClickListener(this);
		onlineLayout = (LinearLayout)findViewById(R.id.wifihelp_online_layout);
	}
	
	/**
	 * Posts the step change to the countdown view after afterTime milliseconds, with 0 meaning the
	 * next message-queue pass. Values other than 1, 2 or 3 do nothing.
	 */
	private void startStep(final int step,final int afterTime){
		countdownText.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				ConfigWifiStatusActivity.this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(step == STEP_1){
							setStatusView(STEP_1);
						}else if(step == STEP_2){
							setStatusView(STEP_2);
						}else if(step == STEP_3){
							setStatusView(STEP_3);
						}
					}
				});
				
			}
		},afterTime);
	}
	
	/**
	 * Step 1 counts down from 6 to 0 and marks the camera offline. Step 2 leaves the running
	 * countdown alone and shows the online row. Step 3 restarts the countdown from 180.
	 */
	private void setStatusView(final int step){
		switch (step) {
		case STEP_1:
			msgImage.setBackgroundResource(R.drawable.guide_image_1);
			countdownText.startTextNumChange(6, 0, NumChanageTextView.MODE_DES);
			countdownText.setVisibility(View.VISIBLE);
			msgText.setText(getString(R.string.wifihelp_step1_title));
			setOnlineView(false);
			break;
		case STEP_2:
			msgText.setText("");
			msgImage.setBackgroundResource(R.drawable.guide_image_2);
			SpannableStringBuilder step2Text = new SpannableStringBuilder(getResources().getString(R.string.wifihelp_step2_title));
			// A cn locale colours characters 6 to 9 red, because the end index 10 is exclusive.
			// Other locales colour 6 to 32. The localized string must be at least 10 or 33
			// characters long, or setSpan throws IndexOutOfBoundsException.
			if(mainActivity.getResources().getConfiguration().locale.getCountry().equalsIgnoreCase("cn")){
				step2Text.setSpan(new ForegroundColorSpan(Color.RED), 6,10,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}else{
				step2Text.setSpan(new ForegroundColorSpan(Color.RED), 6,33,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			msgText.append(step2Text);
			// LinkMovementMethod lets any clickable spans in the appended text respond to taps.
			msgText.setMovementMethod(LinkMovementMethod.getInstance());
			countdownText.setVisibility(View.VISIBLE);
			onlineLayout.setVisibility(View.VISIBLE);
			break;
		case STEP_3:
			countdownText.startTextNumChange(180, 0, NumChanageTextView.MODE_DES);
			msgText.setText("");
			msgImage.setBackgroundResource(R.drawable.guide_image_3);
			
			// Same highlight rule as step 2, applied to the step 3 text.
			SpannableStringBuilder step3Text = new SpannableStringBuilder(getResources().getString(R.string.wifihelp_step3_title));
			if(mainActivity.getResources().getConfiguration().locale.getCountry().equalsIgnoreCase("cn")){
				step3Text.setSpan(new ForegroundColorSpan(Color.RED), 6,10,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}else{
				step3Text.setSpan(new ForegroundColorSpan(Color.RED), 6,33,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			msgText.append(step3Text);
			msgText.setMovementMethod(LinkMovementMethod.getInstance());
			countdownText.setVisibility(View.VISIBLE);
			onlineLayout.setVisibility(View.VISIBLE);
			
			break;
		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the cycle request started in onCreate when the screen goes away.
		nvTimerRequestManager.stopCycleRequest();
	}
	
	private void setOnlineView(boolean isOnline){
		if(isOnline) {
			onlineImage.setImageResource(R.drawable.green_dot);
			onlineText.setText(getResources().getString(R.string.camera_status_online));
			Log.w(TAG, "green");
			
		} else { 
			onlineImage.setImageResource(R.drawable.red_dot);
			onlineText.setText(getResources().getString(R.string.camera_status_offline));
			Log.w(TAG, "red");
			}
	}
	
	/**
	 * On each cycle onRequest builds a live-info request for cameraNode.deviceID and returns the
	 * REST client's response. Failures reach onError, which does nothing with them.
	 */
	NVTimerRequestManager<NVRestAPIGetDeviceLiveinfoResponse> nvTimerRequestManager  = new NVTimerRequestManager<NVRestAPIGetDeviceLiveinfoResponse>() {
		@Override
		public void onPreExecute() {
		}
		
		@Override
		public NVRestAPIGetDeviceLiveinfoResponse onRequest()
				throws NVAPIException {
			NVRestAPIGetDeviceLiveinfoRequest getDeviceOnlineStatusRequest =
		               new NVRestAPIGetDeviceLiveinfoRequest(cameraNode.deviceID);
			return NVRestFactory.getRestClient().getDeviceLiveinfo(getDeviceOnlineStatusRequest);		

		}

		@Override
		public void onError(NVAPIException e) {

		}

		@Override
		public void onComplete(
				NVRestAPIGetDeviceLiveinfoResponse res) {
			// A null response is ignored, and the screen waits for the next cycle.
			if(res != null){
				Log.w(TAG, "isonline" + res.liveinfo.online );
				// The first offline report shows step 2 and schedules step 3 four seconds later.
				// awaitingOffline stays true while the camera reports online, so this happens once at
				// most, on the first offline report. Every other response goes to isConfigSuccess.
				if(!res.liveinfo.online && awaitingOffline){
					Toast.makeText(mainActivity, R.string.wifihelp_step2_toast, Toast.LENGTH_LONG).show();
					setStatusView(STEP_2);
					startStep(STEP_3, 4000);
					awaitingOffline = false;
				} else {
					isConfigSuccess(res);
				}
			}
		}
	};
	
	/**
	 * The status dot follows each report. An SSID that is null, blank, or equal to the camera's
	 * stored cameraNode.wifiSSID raises the failure alert only once the manager's totalTime
	 * reaches 120000 ms, which is two minutes or about twenty 6-second polls. A different
	 * non-blank SSID that does not match currSSID changes nothing, and polling goes on.
	 */
	private void isConfigSuccess(NVRestAPIGetDeviceLiveinfoResponse res){
		boolean isShow = false;
		String message = "";
		setOnlineView(res.liveinfo.online);
		if(res.liveinfo.wifiSSID == null){
			if(nvTimerRequestManager.totalTime >= 120000L){
				isShow = true;
				message = mainActivity.getString(R.string.alert_connection_failed);
			}
		} else {
			// Only the reported SSID is trimmed here. cameraNode.wifiSSID is compared as stored.
			if(res.liveinfo.wifiSSID.trim().equals(cameraNode.wifiSSID)){
				if(nvTimerRequestManager.totalTime >= 120000L){
					isShow = true;
					message = mainActivity.getString(R.string.alert_connection_failed);
				}
			} else {
				if(res.liveinfo.wifiSSID.trim().isEmpty()){
					if(nvTimerRequestManager.totalTime >= 120000L){
						isShow = true;
						message = mainActivity.getString(R.string.alert_connection_failed);
					}
				} else {
					// Success means the reported SSID equals the SSID chosen on the list screen.
					// Both are trimmed here. No dialog is shown, because isShow stays false.
					// Both this screen and the list screen are closed, so
					// ConfigWifiWifiListActivity.mainActivity must be set.
					if(currSSID.trim().equals(res.liveinfo.wifiSSID.trim())){
						message = mainActivity.getString(R.string.alert_successfully_connected);
						setOnlineView(true);
						ConfigWifiWifiListActivity.mainActivity.finish();
						finish();
					}
				}
			}
			
		}
		// Polling stops before the error dialog opens, so the alert reflects the last report.
		if(isShow){
			nvTimerRequestManager.stopCycleRequest();
			NVBusinessUtilA.getErrorAlertDialogWithMessage(message, mainActivity).show();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back button has this listener. Finishing leads to onDestroy, which stops
		// polling.
		switch(v.getId())
		{
		case R.id.navbar_back_button_tv:
			finish();
			break;
		}
	}

}
