/*
 * Shows settings for the device node that NVAppManager reports as current, and lets the user
 * rename it, open Wi-Fi setup or open sharing revocation. onCreate finishes at once when there is
 * no current node, so later code reads node without null checks. A rename starts in
 * changeDeviceName, which shows an input dialog and schedules the soft keyboard on the shared
 * Timer. The OK handler validates the text, and startChangeDeviceNameTask sends the update off the
 * UI thread. On success it writes the new name into node and the label.
 */
package com.melsatra;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belvenix.business.NVBusinessUtil;
import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIUpdateDeviceRequest;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.manager.NVAppManager;
import com.seldefen.eview.R;

import java.util.Timer;
import java.util.TimerTask;

public class MySmartDeviceSettingActivity extends Activity{

	private static final String TAG = MySmartDeviceSettingActivity.class.getSimpleName();
	public static boolean invokeFromMycameraList = true;
	
	/**
	 * Set first in onCreate so anonymous listeners and the task can use it as a Context.
	 */
	private MySmartDeviceSettingActivity mainActivity = null;
	private NVDeviceNode node;
	private TextView deviceName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainActivity = this;
		setContentView(R.layout.my_smartdevice_setting_main_layout);
		node = NVAppManager.getInstance().getCurrentDeviceNode();
		// Without a current node, initViews is skipped because it dereferences node.
		if (node == null){
			this.finish();
			return;
		}
		initViews();
	}
	
	private void initViews(){
		findViewById(R.id.my_smartdevice_setting_wifi_rl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mainActivity,ConfigSmartDevicesActivity.class));
			}
		});
		
		TextView doneView = (TextView) findViewById(R.id.navbar_next_button_tv);
		TextView backView = (TextView) findViewById(R.id.navbar_back_button_tv);
		TextView labelView = (TextView) findViewById(R.id.navbar_label_tv);

		// The right navigation button has no action here; changes are sent when the rename dialog
		// is confirmed.
		doneView.setVisibility(View.INVISIBLE);
		doneView.setEnabled(false);
		
		labelView.setText(R.string.navbar_label_setting);
		backView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		TextView deviceID = (TextView)findViewById(R.id.my_smartdevice_setting_deviceid);
		deviceID.setText(getResources().getString(R.string.setting_caminfo_id_pre) + node.deviceID);
		
		// Kept as a field so the rename task's onPostExecute can refresh the label.
		deviceName = (TextView)findViewById(R.id.my_smartdevice_setting_devicename_tv);
		deviceName.setText(getResources().getString(R.string.setting_caminfo_name_pre)+" " + node.deviceName);
		
		findViewById(R.id.my_smartdevice_setting_devicename_rl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeDeviceName();
			}
		});
		
		findViewById(R.id.my_smartdevice_setting_share_rl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent revokeIntent = new Intent(mainActivity, RevokeActivity.class);
				mainActivity.startActivity(revokeIntent);
			}
		});
	}
	
	/**
	 * One Timer serves every showInput call; onDestroy cancels it, which also drops any pending
	 * keyboard task.
	 */
	Timer mTimer = new Timer();
	
	@Override
	protected void onDestroy() {
		mTimer.cancel();
		super.onDestroy();
	}
	
	
	protected void changeDeviceName() {
		final EditText nameEdit = new EditText(mainActivity);
		nameEdit.setSingleLine(true);
		new AlertDialog.Builder(mainActivity)
		.setMessage(R.string.changeCamName_title_str)
		.setView(nameEdit)
		.setPositiveButton(R.string.ok_str,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						final String newDeviceName = nameEdit.getText().toString();
						// validateCameraName returns 0 for an acceptable name. Any other value is
						// an error code that is turned into a localized message and shown in an
						// alert, and no request is sent.
						int nameCode = NVBusinessUtil.validateCameraName(newDeviceName);
						if(nameCode != 0) {
							NVBusinessUtilA.getErrorAlertDialogWithMessage(NVBusinessUtilA.getMessageByUtilCode(nameCode, mainActivity), mainActivity).show();  
						} else {
							startChangeDeviceNameTask(newDeviceName);
						}
					}
				}).setNegativeButton(R.string.cancel_str, null).show();
		
		// Runs right after show(), so the keyboard toggle fires about 500 ms later, giving the
		// dialog time to appear.
		showInput();
	}
	
	private AsyncTask<String, Void, Boolean> changeCamNameTask;
	protected void startChangeDeviceNameTask(final String newDeviceName) {
		// A previous task is cancelled with cancel(true), so its onPostExecute does not run,
		// though its request may already have been sent.
		if(changeCamNameTask != null) {
			try {
				changeCamNameTask.cancel(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		changeCamNameTask = new AsyncTask<String, Void, Boolean>() {

			private NVAPIException apiException;
			ProgressDialog pd;
			
			@Override
			protected void onPreExecute() {
				pd = new ProgressDialog(mainActivity);
				pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pd.setMessage(mainActivity.getResources().getString(R.string.pd_message_loading_str));
				pd.show();
				super.onPreExecute();
			};
			
			// Read from node when the task object is built on the UI thread, so the background
			// request uses that ID.
			private Long camID = node.deviceID;
			@Override
			protected Boolean doInBackground(String... params) {
				String newDeviceName = params[0];
				NVRestAPIUpdateDeviceRequest request = new NVRestAPIUpdateDeviceRequest(newDeviceName, camID);
				try {
					NVRestFactory.getRestClient().updateDevice(request);
				} catch (NVAPIException e) {
					// Any NVAPIException returns false, and onPostExecute then shows the generic
					// failure toast.
					apiException = e;	
					return false;
				} 
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if(pd != null && pd.isShowing()){
					pd.dismiss();
				}
				if(result) {
					// node and the label change only on success; on failure both keep the old
					// name.
					node.deviceName = newDeviceName;
					Toast.makeText(mainActivity,getResources().getString(R.string.succ_str), Toast.LENGTH_SHORT).show();
					deviceName.setText(getResources().getString(R.string.setting_caminfo_name_pre)+" " + newDeviceName);
				} else {
					Toast.makeText(mainActivity,getResources().getString(R.string.fail_str), Toast.LENGTH_SHORT).show();
				}
				super.onPostExecute(result);
			};
		};
		changeCamNameTask.execute(newDeviceName);
	}
	
	private MyTimerTask mTimerTask;
	private void showInput(){
		// A pending keyboard task from an earlier dialog is cancelled, so only one toggle fires
		// per dialog.
		if(mTimerTask!=null){
			mTimerTask.cancel();  
			mTimerTask=null;  
		}
		mTimerTask=new MyTimerTask();
		mTimer.schedule(mTimerTask, 500);
	}
	
	/**
	 * Runs on the Timer's background thread, not the UI thread.
	 */
	class MyTimerTask extends TimerTask{//负责管理弹出输入法  
		     @Override  
		     public void run() {  
		    	 InputMethodManager inputManager =   
		    			 (InputMethodManager)mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);  
		    			    			    // The arguments are toggleSoftInput's show flags (0)
		    			    			    // and hide flags (HIDE_NOT_ALWAYS).
		    			    			    inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);  
		     }  
	 }   
}
