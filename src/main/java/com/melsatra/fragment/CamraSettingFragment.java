/*
 * Shows the settings screen for the device node currently selected in the app manager, binding its
 * serial number, name, firmware, SD-card and online state into an inflated layout. For nodes
 * reachable through the cloud and owned by the user, a settings manager is created that fetches
 * the alarm function settings. Those settings cover motion, audio and temperature/humidity.
 * Toggling any alarm switch sends all three flags back through that manager. Manager callbacks
 * dismiss the shared progress dialog and redraw the affected rows. findView must run before
 * initLocalOrCloudOrFriendView, because the latter uses the views the former binds.
 */
package com.melsatra.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvenix.business.NVBusinessUtil;
import com.melsatra.ConfigWifiWifiListActivity;
import com.melsatra.GetLocalWiFiListActivity;
import com.melsatra.PushSettingActivity;
import com.melsatra.TemperatureAndWetSettingActivity;
import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.android.common.NVUtils;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetDeviceFunctionSettingResponse;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetDeviceLiveinfoResponse;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetDevicePNSSettingResponse;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode.NodeReachable;
import com.melsatra.common.webapi.pojo.device.function.NVDeviceFunctionSetting;
import com.melsatra.common.webapi.pojo.device.function.NVDeviceFunctionSettingMotion;
import com.melsatra.common.webapi.pojo.device.function.NVDeviceFunctionSettingSP;
import com.melsatra.common.webapi.pojo.device.function.NVDeviceFunctionSettingTH;
import com.melsatra.manager.NVAppManager;
import com.melsatra.manager.NVDeviceSettingManager;
import com.melsatra.misc.WarningDialog;
import com.melsatra.widget.SwitchButton;
import com.seldefen.eview.R;

import org.json.JSONException;

/**
 * Settings fragment for one camera node; the node can be swapped later through change(), which
 * rebinds the same inflated view.
 */
public class CamraSettingFragment extends Fragment {

	/**
	 * Constant true, so findView and the cloud branch always show the alarm section; only
	 * goneControlView hides it.
	 */
	private final boolean	isShowAlarmSetting	= true;

	private final String	TAG					= "MycamSettingNewActivity";

	private TextView		camera_status_tv;

	private TextView		displayNameView;

	private TextView		romVersion;

	/**
	 * Read by every binding method and by the click handlers; findView dereferences it, so it must
	 * be non-null before binding.
	 */
	private NVDeviceNode	cameraNode;

	private ImageView		camera_status_im;

	private View			camera_status_rl;

	private View			storage_rl;

	private TextView		storageText;

	private View			setting_caminfo_rl;

	private ProgressDialog	pd;

	private TextView		setting_push_tv;

	private View			setting_localfunc_audio_tv;

	SwitchButton			move_sb;

	SwitchButton			audio_sb;

	SwitchButton			th_sb;

	/**
	 * Last alarm settings known to the screen: set from a fetch result, or created by
	 * changeAlertState before the first send, and handed to the temperature/humidity screen.
	 */
	NVDeviceFunctionSetting	currFunctionSetting;

	View					setting_audio_alert_rl;

	View					setting_temp_wet_rl;

	/**
	 * Assigned only by initRequestManager, which runs only for cloud-reachable nodes;
	 * changeAlertState, the status row and renaming call it.
	 */
	NVDeviceSettingManager	manager;

	View					mView;

	TextView				cameraIdView;

	String					romVer;

	View					backView;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ocam_setting_main_layout, null);
		cameraNode = NVAppManager.getInstance().getCurrentDeviceNode();
		mView = view;
		// One spinner shared by all manager callbacks: onUIRequestStart shows it and each success
		// or error callback dismisses it.
		pd = new ProgressDialog(getActivity());
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage(getActivity().getResources().getString(R.string.pd_message_loading_str));
		pd.setCancelable(true);
		pd.setCanceledOnTouchOutside(true);
		view.findViewById(R.id.navbar_next_button_tv).setVisibility(View.INVISIBLE);
		// This is set before the null check on the node, so setBackOnClickListener still works when
		// the rest of the view was never bound.
		backView=view.findViewById(R.id.navbar_back_button_tv) ;
		// With no current node only the navbar is prepared; change() can bind a node later using
		// the saved root view.
		if (cameraNode != null) {
			findView(view);
			initLocalOrCloudOrFriendView(view);
			
		}
		return view;

	}

	public void setBackOnClickListener(View.OnClickListener l) {
		if (backView != null) {
			backView.setOnClickListener(l);
		}
	}

	/**
	 * Requires onCreateView to have run, so mView is set, and a non-null node; each call rebinds
	 * every row and, for a cloud node, builds a new manager.
	 */
	public void change(NVDeviceNode cameraNode) {
		this.cameraNode = cameraNode;
		findView(mView);
		initLocalOrCloudOrFriendView(mView);
	}

	private void findView(View view) {
		th_sb = (SwitchButton) view.findViewById(R.id.setting_thstate_sb);
		th_sb.setOnCheckedChangeListener(checkChangeListener);
		// Kept for the QR-code and music-playback rows, which check this firmware string before
		// opening their screen.
		romVer = cameraNode.currentFirmware;
		cameraIdView = (TextView) view.findViewById(R.id.setting_caminfo_textView2);
		cameraIdView.setText(getResources().getString(R.string.setting_caminfo_id_pre) + cameraNode.serialNumber);
		displayNameView = (TextView) view.findViewById(R.id.setting_caminfo_textView3);
		// Falls back to the serial number when the node has no name.
		String name = cameraNode.deviceName != null ? cameraNode.deviceName : cameraNode.serialNumber;
		displayNameView.setText(getResources().getString(R.string.setting_caminfo_name_pre) + name);
		romVersion = (TextView) view.findViewById(R.id.setting_caminfo_version);
		romVersion.setText(getString(R.string.addCamstep4_firmware_version_pre) + " " + cameraNode.currentFirmware);
		camera_status_tv = (TextView) view.findViewById(R.id.camera_status_tv);
		camera_status_im = (ImageView) view.findViewById(R.id.camera_status_im);
		// Default shown only until refreshOnline below replaces it from the node's online flag.
		camera_status_im.setImageResource(R.drawable.green_dot);
		camera_status_tv.setText(R.string.camera_status_online);
		storage_rl = view.findViewById(R.id.camera_storage_rl);
		storageText = (TextView) view.findViewById(R.id.setting_storage_tv);
		// sdcard is a Boolean; both null and false show the unavailable text.
		if (cameraNode.sdcard != null && cameraNode.sdcard) {
			storageText.setText(getString(R.string.setting_sd_card_available));
		} else {
			storageText.setText(getString(R.string.setting_sd_card_unavailbale));
		}
		refreshOnline(cameraNode);
		setting_temp_wet_rl = view.findViewById(R.id.setting_temp_wet_rl);
		setting_audio_alert_rl = view.findViewById(R.id.setting_audio_alert_rl);
		move_sb = (SwitchButton) view.findViewById(R.id.setting_localfunc_motion_box1);
		audio_sb = (SwitchButton) view.findViewById(R.id.setting_audio_alert_box);
		th_sb = (SwitchButton) view.findViewById(R.id.setting_thstate_sb);
		setting_caminfo_rl = view.findViewById(R.id.setting_caminfo_rl);
		setting_caminfo_rl.setOnClickListener(onClick);
		view.findViewById(R.id.setting_qrcode_rl).setOnClickListener(onClick);
		view.findViewById(R.id.setting_camera_wifi_rl).setOnClickListener(onClick);
		view.findViewById(R.id.setting_musicplayback_rl).setOnClickListener(onClick);
		camera_status_rl = view.findViewById(R.id.camera_status_rl);
		camera_status_rl.setOnClickListener(onClick);
		view.findViewById(R.id.setting_push_tv).setOnClickListener(onClick);
		if (isShowAlarmSetting) {
			view.findViewById(R.id.alarm_ll).setVisibility(View.VISIBLE);
			initAlarmView(view);
		}
	}

	/**
	 * Wires the text labels and all three alarm switches; move_sb, audio_sb and th_sb must already
	 * be bound by findView.
	 */
	private void initAlarmView(View view) {
		view.findViewById(R.id.setting_audio_alert_tv).setOnClickListener(onClick);
		view.findViewById(R.id.setting_temp_wet_tv).setOnClickListener(onClick);
		move_sb.setOnCheckedChangeListener(checkChangeListener);
		audio_sb.setOnCheckedChangeListener(checkChangeListener);
		th_sb.setOnCheckedChangeListener(checkChangeListener);
	}

	private void initLocalOrCloudOrFriendView(View view) {
		// Local-only nodes lose the Wi-Fi, alarm, push and storage rows, and the blue dot
		// overrides whatever refreshOnline drew, including offline or unknown.
		if (cameraNode.reachable == NodeReachable.LOCAL) {
			goneControlView(view);
			camera_status_im.setImageResource(R.drawable.blue_dot);
			camera_status_tv.setText(getString(R.string.camera_status_online));
		} else if (cameraNode.reachable == NodeReachable.BOTH_CLOUD_LOCAL || cameraNode.reachable == NodeReachable.CLOUD) {
			view.findViewById(R.id.setting_camera_wifi_rl).setVisibility(View.VISIBLE);
			if (isShowAlarmSetting) {
				view.findViewById(R.id.alarm_ll).setVisibility(View.VISIBLE);
			} else {
				view.findViewById(R.id.alarm_ll).setVisibility(View.GONE);
			}
			setting_caminfo_rl.setEnabled(true);
			camera_status_rl.setEnabled(true);
			storage_rl.setEnabled(true);
			view.findViewById(R.id.setting_push_rl).setVisibility(View.VISIBLE);
			storage_rl.setVisibility(View.VISIBLE);
			initRequestManager();
			// Settings are fetched only for the user's own device; for other devices the rows just
			// made visible are hidden again.
			if (NVAppManager.getInstance().isMyDeviceNode()) {
				manager.getDeviceSettingInfoRequest();
			} else {
				goneControlView(view);
			}
		}
		
	}

	private void goneControlView(View view) {
		view.findViewById(R.id.setting_camera_wifi_rl).setVisibility(View.GONE);
		view.findViewById(R.id.alarm_ll).setVisibility(View.GONE);
		view.findViewById(R.id.setting_push_rl).setVisibility(View.GONE);
		setting_caminfo_rl.setEnabled(false);
		camera_status_rl.setEnabled(false);
		storage_rl.setEnabled(false);
		storage_rl.setVisibility(View.GONE);
	}

	private void initRequestManager() {
		// Callbacks from the settings manager; each one dismisses the spinner before updating the
		// views.
		manager = new NVDeviceSettingManager(this.getActivity(), cameraNode.deviceID) {

			@Override
			public void onUIRequestError(NVAPIException e, int mode) {
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				switch (mode) {
					case 2:
						// Mode 2 errors show a generic failure toast.
						Toast.makeText(getActivity(), getResources().getString(R.string.fail_str), Toast.LENGTH_SHORT).show();
						break;
					case 6:
						// revert the motion switch without triggering another request
						move_sb.setOnCheckedChangeListener(null);
						// The switch already shows the user's new state, so flipping it restores
						// the state from before the failed request.
						move_sb.setChecked(!move_sb.isChecked());
						move_sb.setOnCheckedChangeListener(checkChangeListener);
						break;
					default:
						break;
				}
				// A non-null exception also opens a warning dialog, after the mode-specific
				// handling above.
				if (e != null) {
					new WarningDialog(getActivity(), e).show();
				}

			}

			@Override
			public void onUIRequestStart() {
				if (!pd.isShowing()) {
					pd.show();
				}

			}

			@Override
			public void onUIChangeNameSuccess(String newCameraName) {
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				// Stored on the node so later rebinds through findView or refreshView show the new
				// name.
				cameraNode.deviceName = newCameraName;
				Toast.makeText(getActivity(), getResources().getString(R.string.succ_str), Toast.LENGTH_SHORT).show();
				displayNameView.setText(getResources().getString(R.string.setting_caminfo_name_pre) + newCameraName);
			}

			@Override
			public void onUIGetPushSettingSuccess(NVRestAPIGetDevicePNSSettingResponse res) {
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				Toast.makeText(getActivity(), getResources().getString(R.string.succ_str), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onUIGetDeviceSettingSuccess(NVRestAPIGetDeviceFunctionSettingResponse res) {
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				// Saved before redrawing so later switch changes start from the fetched values
				// instead of a fresh empty setting.
				currFunctionSetting = res.functionSetting;
				refreshView(res);
			}

			@Override
			public void onUISetPushSettingSuccess() {
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
			}

			@Override
			public void onUISetDeviceSettingSuccess() {
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				// changeAlertState already wrote the new flags into currFunctionSetting, so this
				// redraw matches what was sent.
				setAlarmView(currFunctionSetting);
				Toast.makeText(getActivity(), getResources().getString(R.string.succ_str), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onUIGetDeviceLiveSuccess(NVRestAPIGetDeviceLiveinfoResponse res) {
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				refreshOnlineOrSdView(res);
				Toast.makeText(getActivity(), getResources().getString(R.string.succ_str), Toast.LENGTH_SHORT).show();
			}
		};
	}

	private void refreshView(NVRestAPIGetDeviceFunctionSettingResponse res) {
		if (res != null) {
			res.functionSetting.spSetting.on.booleanValue();
			String name = cameraNode.deviceName != null ? cameraNode.deviceName : cameraNode.serialNumber;
			displayNameView.setText(getResources().getString(R.string.setting_caminfo_name_pre) + name);
			cameraIdView.setText(getResources().getString(R.string.setting_caminfo_id_pre) + cameraNode.serialNumber);
			// Redraws the three switches from the fetched flags without sending anything back.
			setAlarmView(res.functionSetting);
		}
	}

	/**
	 * Every change sends all three flags: the touched switch's new value plus the current state of
	 * the other two. Example: motion on, audio off, temperature on; turning audio on calls
	 * changeAlertState(true, true, true, audio_sb).
	 */
	OnCheckedChangeListener	checkChangeListener	= new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
				case R.id.setting_localfunc_motion_box1:
					changeAlertState(isChecked, audio_sb.isChecked(), th_sb.isChecked(), move_sb);
					break;
				case R.id.setting_audio_alert_box:
					changeAlertState(move_sb.isChecked(), isChecked, th_sb.isChecked(), audio_sb);
					break;
				case R.id.setting_thstate_sb:
					changeAlertState(move_sb.isChecked(), audio_sb.isChecked(), isChecked, th_sb);
					break;
			}
		}
	};

	/**
	 * Before any fetch succeeds there is no setting object, so an empty one with all three
	 * sub-settings is created to hold the flags.
	 */
	protected void changeAlertState(boolean moveCheck, boolean spCheck, boolean thCheck, SwitchButton sb) {
		if (currFunctionSetting == null) {
			currFunctionSetting = new NVDeviceFunctionSetting();
			currFunctionSetting.motionSetting = new NVDeviceFunctionSettingMotion();
			currFunctionSetting.spSetting = new NVDeviceFunctionSettingSP();
			currFunctionSetting.thSetting = new NVDeviceFunctionSettingTH();
		}
		currFunctionSetting.motionSetting.on = moveCheck;
		currFunctionSetting.spSetting.on = spCheck;
		currFunctionSetting.thSetting.on = thCheck;
		// Sends the whole setting object; success redraws the switches from it, and a mode-6 error
		// flips the motion switch back.
		manager.setDeviceSettingRequset(currFunctionSetting);
	}

	/**
	 * Listeners are detached while the switches are set, so these setChecked calls do not re-enter
	 * changeAlertState and send another request.
	 */
	private void setAlarmView(NVDeviceFunctionSetting setting) {
		move_sb.setOnCheckedChangeListener(null);
		audio_sb.setOnCheckedChangeListener(null);
		th_sb.setOnCheckedChangeListener(null);
		move_sb.setChecked(setting.motionSetting.on);
		audio_sb.setChecked(setting.spSetting.on);
		th_sb.setChecked(setting.thSetting.on);
		move_sb.setOnCheckedChangeListener(checkChangeListener);
		audio_sb.setOnCheckedChangeListener(checkChangeListener);
		th_sb.setOnCheckedChangeListener(checkChangeListener);
	}

	OnClickListener	onClick	= new OnClickListener() {

								@Override
								public void onClick(View v) {
									switch (v.getId()) {
										case R.id.setting_caminfo_rl:
											changeCameraName();
											break;
										case R.id.camera_status_rl:
											getDeviceOnlineOrStorageState(cameraNode.deviceID);
											break;
										case R.id.setting_push_tv:
											Intent pushIntent = new Intent(getActivity(), PushSettingActivity.class);
											startActivity(pushIntent);
											break;
	
										case R.id.setting_camera_wifi_rl:
											// Wi-Fi configuration opens only for an online camera.
											// Otherwise, an unknown state included, an error dialog
											// is shown.
											if (Boolean.TRUE.equals(cameraNode.online)) {
												Intent it = new Intent(getActivity(), ConfigWifiWifiListActivity.class);
												getActivity().startActivity(it);
											} else {
												NVBusinessUtilA.getErrorAlertDialogWithMessage(getActivity().getString(R.string.error_notonline_str), getActivity())
														.show();
											}
	
											break;
										case R.id.setting_qrcode_rl:
											Intent qrIntent = new Intent(getActivity(), GetLocalWiFiListActivity.class);
											try {
												// The QR-code and music-playback rows open the same
												// Wi-Fi list screen; only the configtype value
												// stored here differs. A JSONException is only
												// printed, and the firmware check still runs.
												NVAppManager.getInstance().getsKVDB().put("configtype", "qrcode");
											} catch (JSONException e) {
												e.printStackTrace();
											}
											// The screen opens only when supportMusicConfig
											// accepts this node's firmware string; otherwise
											// nothing opens from here.
											if(NVUtils.supportMusicConfig(romVer,getActivity())){
												startActivity(qrIntent);
											}
											break;
										case R.id.setting_audio_alert_tv:
											// Forwards a tap on the label to its enclosing row's
											// own click handling.
											setting_audio_alert_rl.performClick();
											break;
										case R.id.setting_musicplayback_rl:
											try {
												NVAppManager.getInstance().getsKVDB().put("configtype", "musicplay");
											} catch (JSONException e) {
												e.printStackTrace();
											}
											if(NVUtils.supportMusicConfig(romVer,getActivity())){
												startActivity(new Intent(getActivity(), GetLocalWiFiListActivity.class));
											}
											break;
										case R.id.setting_temp_wet_tv:
											setting_temp_wet_rl.performClick();
											Intent intent = new Intent(getActivity(), TemperatureAndWetSettingActivity.class);
											// The setting is passed through a static field, not
											// the intent, and the screen opens only after settings
											// exist from a fetch or a toggle.
											if (currFunctionSetting != null) {
												TemperatureAndWetSettingActivity.currSetting = currFunctionSetting;
												startActivity(intent);
											}
											break;
	
										default:
											break;
									}

								}

							};

	private int[]			data			= { 18, 25, 40, 60 };

	public void changeCameraName() {

		// Single-line input shown in a dialog; the name is checked only after OK is pressed.
		final EditText nameEditText = new EditText(getActivity());
		nameEditText.setSingleLine(true);
		new AlertDialog.Builder(getActivity()).setMessage(R.string.changeCamName_title_str).setView(nameEditText)
				.setPositiveButton(R.string.ok_str, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						String newCameraName = nameEditText.getText().toString();
						// Code 0 means the name passed validation; any other code is turned into a
						// message and shown in an error dialog instead of sending the rename.
						int nameValidationCode = NVBusinessUtil.validateCameraName(newCameraName);
						if (nameValidationCode != 0) {
							String message = NVBusinessUtilA.getMessageByUtilCode(nameValidationCode, getActivity());
							NVBusinessUtilA.getErrorAlertDialogWithMessage(message, getActivity()).show();
						} else {
							startChangeCamNameTask(newCameraName);
						}
					}
				}).setNegativeButton(R.string.cancel_str, null).show();
	}

	private void getDeviceOnlineOrStorageState(Long deviceId) {
		// The result arrives in onUIGetDeviceLiveSuccess, which refreshes the status and storage
		// rows.
		manager.getDeviceLiveInfo();
	}

	/**
	 * Three states: a null flag gives a gray dot, unknown status and storage-unavailable text,
	 * overwriting the SD-card text findView set; true gives a green dot; false gives a red dot.
	 */
	private void refreshOnline(NVDeviceNode cameraNode) {
		if (cameraNode.online == null) {
			camera_status_im.setImageResource(R.drawable.gray_dot);
			camera_status_tv.setText(R.string.camera_status_unknown);
			storageText.setText(R.string.setting_storage_unavailable);
		} else if (cameraNode.online) {
			camera_status_im.setImageResource(R.drawable.green_dot);
			camera_status_tv.setText(getString(R.string.camera_status_online));
		} else {
			camera_status_im.setImageResource(R.drawable.red_dot);
			camera_status_tv.setText(getString(R.string.camera_status_offline));
		}
	}

	/**
	 * A null response marks status and storage unknown; otherwise the live info's online and
	 * sdcard flags set the dot colour and the storage text.
	 */
	private void refreshOnlineOrSdView(NVRestAPIGetDeviceLiveinfoResponse res) {
		if (res == null) {
			camera_status_im.setImageResource(R.drawable.gray_dot);
			camera_status_tv.setText(R.string.camera_status_unknown);
			storageText.setText(R.string.setting_storage_unavailable);
		} else {
			if (res.liveinfo.online) {
				camera_status_im.setImageResource(R.drawable.green_dot);
				camera_status_tv.setText(getString(R.string.camera_status_online));
			} else {
				camera_status_im.setImageResource(R.drawable.red_dot);
				camera_status_tv.setText(getString(R.string.camera_status_offline));
			}
			if (res.liveinfo.sdcard) {
				storageText.setText(getString(R.string.setting_sd_card_available));
			} else {
				storageText.setText(getString(R.string.setting_sd_card_unavailbale));
			}
		}
	}

	/**
	 * The result comes back through onUIChangeNameSuccess, which updates the node and the name
	 * row, or through onUIRequestError.
	 */
	public void startChangeCamNameTask(String newCameraName) {
		manager.changeDeviceNameRequset(newCameraName);
	}
}
