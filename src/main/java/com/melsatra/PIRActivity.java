/*
 * Shows and edits the settings of the device node chosen elsewhere in the app, through an IoT
 * client for that node's region. Reads run in GetDeviceUnitsTask, which fetches the device's
 * units, loads them into a PIRHandler and copies the values onto four toggles and two spinners.
 * Writes run in SetUnitStatusTask, which sends one tagged status built by that handler. The
 * listeners and the fetch results share the flags invokeFromUser, canEnterBell and canEnterLED1,
 * so that control changes made from fetched data are not sent back to the device. A write needs ph
 * from an earlier fetch, which onCreate starts.
 */
package com.melsatra;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.melsatra.application.NVAppConfig;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.iot.client.NVIOTClient;
import com.melsatra.iot.client.NVIOTClientFactory;
import com.melsatra.iot.client.exception.NVIOTClientException;
import com.melsatra.iot.client.exception.NVIOTServiceException;
import com.melsatra.iot.client.exception.NVIOTUserAuthFailedException;
import com.melsatra.iot.common.device.units.DeviceMessageUnit;
import com.melsatra.iot.common.device.units.impl.AlarmBody;
import com.melsatra.iot.common.device.units.impl.BatteryBody;
import com.melsatra.iot.common.device.units.impl.IndicatorBody;
import com.melsatra.iot.common.device.units.impl.TriggerBody;
import com.melsatra.iot.common.device.units.impl.WorkModeBody;
import com.melsatra.iot.common.model.NVRegion;
import com.melsatra.iot.common.model.device.DeviceUnits;
import com.melsatra.iot.common.model.device.UnitObj;
import com.melsatra.iot.products.handler.PIRHandler;
import com.melsatra.manager.NVAppManager;
import com.melsatra.manager.NVIOTClientKeyManager;
import com.seldefen.eview.R;

import java.util.List;

public class PIRActivity extends NVBaseActivity {

	private final String TAG = PIRActivity.class.getSimpleName();
	private PIRActivity mainActivity;
	private ToggleButton beepTB;
	private ToggleButton toneTB;
	private ToggleButton led2TB;
	private ToggleButton workmodeTB;
	private Spinner bellSP;
	private Spinner led1SP;
	/**
	 * Holds the units of the latest fetch and builds the payloads for reads and writes;
	 * getDeviceUnits replaces it with an empty handler each time, and onPostExecute then fills it.
	 */
	private PIRHandler ph;
	private NVIOTClient iotClient;
	private String deviceID;
	private NVDeviceNode node;
	/**
	 * Last status passed to updateButtonStatus; each SetUnitStatusTask copies it when constructed,
	 * so a later change does not alter a task already made.
	 */
	private int globalStatus = 0;
	// false while a toggle is being set from device data, so the resulting callback is not sent back
	private boolean invokeFromUser = true;
	/**
	 * Spinner counterparts of invokeFromUser: false means the next selection event is skipped and
	 * only sets the flag back to true. Both start false, so the first selection event a spinner
	 * raises after its listener is attached is not sent.
	 */
	private boolean canEnterBell = false;
	private boolean canEnterLED1 = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pir_layout);
		mainActivity = this;
		// The node comes from the app-wide manager; without one there is no device to show, so the
		// activity closes before any view or client is set up.
		node = NVAppManager.getInstance().getCurrentDeviceNode();
		if (node == null) {
			finish();
			return;
		}
		deviceID = node.deviceID.toString();
		NVIOTClientFactory factory = NVIOTClientFactory.getInstance();
		// The factory is initialised with the app's client ID and a key manager built from the
		// stored credential's username and passhash, and the client is then picked by the region
		// named in node.serverAddr.
		NVIOTClientFactory.init(NVAppConfig.UCID,
				NVIOTClientKeyManager.getInstance(mainActivity,
						NVRestFactory.getKeyManager().loadUserCredential().username,
						NVRestFactory.getKeyManager().loadUserCredential().passhash));
		iotClient = factory.getClient(NVRegion.fromName(node.serverAddr));
		initViews();
		// false means read only, with no request sent to the device first; the refresh button
		// passes true.
		new GetDeviceUnitsTask().execute(false);
	}

	private void initViews() {
		beepTB = (ToggleButton) findViewById(R.id.beep);
		toneTB = (ToggleButton) findViewById(R.id.tone);
		led2TB = (ToggleButton) findViewById(R.id.led2);
		workmodeTB = (ToggleButton) findViewById(R.id.workmode);
		beepTB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				Log.i(TAG, "beep invoked onCheckedChanged..");
				// A false flag means this change came from onPostExecute copying device data; the
				// flag is reset to true and nothing is sent.
				if (!invokeFromUser) {
					invokeFromUser = true;
				} else {
					// The tag string picks which unit the handler addresses; each control has its
					// own tag, and the checked state goes out as 1 or 0.
					updateButtonStatus(isChecked, "17:1");
				}
			}
		});
		toneTB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				Log.i(TAG, "tone invoked onCheckedChanged..");
				if (!invokeFromUser) {
					invokeFromUser = true;
				} else {
					updateButtonStatus(isChecked, "17:2");
				}
			}
		});
		led2TB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				Log.i(TAG, "led2 invoked onCheckedChanged..");
				if (!invokeFromUser) {
					invokeFromUser = true;
				} else {
					updateButtonStatus(isChecked, "17:4");
				}
			}
		});
		workmodeTB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				Log.i(TAG, "workmode invoked onCheckedChanged..");
				if (!invokeFromUser) {
					invokeFromUser = true;
				} else {
					updateButtonStatus(isChecked, "18:0");
				}
			}
		});
		ArrayAdapter<CharSequence> bellAdapter = ArrayAdapter.createFromResource(this, R.array.bell,
		android.R.layout.simple_spinner_item);
		bellAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner bellSpinner = (Spinner) findViewById(R.id.bell_sp);
		bellSpinner.setAdapter(bellAdapter);
		bellSP = (Spinner) findViewById(R.id.bell_sp);
		bellSP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Log.i(TAG, "bellSP selected " + position);
				if(!canEnterBell){
					canEnterBell = true;
				}else{
					// The position is the status value in both directions: it is sent here, and
					// onPostExecute selects position bell.status, so the entries of the bell array
					// line up with the device's values.
					updateButtonStatus(position, "17:0");
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		ArrayAdapter<CharSequence> led1Adapter = ArrayAdapter.createFromResource(this, R.array.led1,
				android.R.layout.simple_spinner_item);
				led1Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				led1SP = (Spinner) findViewById(R.id.led1_sp);
				led1SP.setAdapter(led1Adapter);
				led1SP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						Log.i(TAG, "led1SP selected " + position);
						if(!canEnterLED1){
							canEnterLED1 = true;
						}else{
							updateButtonStatus(position, "17:3");
						}
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		findViewById(R.id.refresh_bt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refresh first sends the handler's get request, then reads the device.
				new GetDeviceUnitsTask().execute(true);
			}
		});
	}
	
	private void updateButtonStatus(boolean isChecked, String utag){
		updateButtonStatus(isChecked ? 1 : 0, utag);
	}
	
	/**
	 * The status goes through a field, not a task argument; each task keeps the value it was made
	 * with and hands it to setUnitStatus.
	 */
	private void updateButtonStatus(int status, String utag){
		// Must be set before the task is constructed, since the task's status field is initialised
		// from it at construction.
		globalStatus = status;
		new SetUnitStatusTask().execute(utag);
	}
	
	/**
	 * Runs off the UI thread. It depends on ph from an earlier fetch and sends every tag as an
	 * IndicatorBody holding globalStatus. Returns false when the device was not updated.
	 */
	private boolean setUnitStatus(String utag, int globalStatus){
		DeviceUnits units = new DeviceUnits();
		units.setDeviceID(deviceID);
		try {
			IndicatorBody body = new IndicatorBody();
			body.status = globalStatus;
			Log.e(TAG, "status: " + body.status + " utag: " + utag);
			iotClient.updateDeviceUnits(deviceID, ph.actionSet(utag, body));
			return true;
		} catch (NVIOTUserAuthFailedException e) {
			e.printStackTrace();
		} catch (NVIOTServiceException e) {
			e.printStackTrace();
		} catch (NVIOTClientException e) {
			e.printStackTrace();
		}
		return false;
	}

	private void updateUnits() {
		try {
			// Sends the request built by actionGet(null) through the same update call used for
			// writes; failures are only printed, so a refresh still goes on to read the device.
			iotClient.updateDeviceUnits(deviceID, ph.actionGet(null));
		} catch (NVIOTUserAuthFailedException e) {
			e.printStackTrace();
		} catch (NVIOTServiceException e) {
			e.printStackTrace();
		} catch (NVIOTClientException e) {
			e.printStackTrace();
		}
	}

	private DeviceUnits getDeviceUnits(){
		// A new, empty handler replaces the old one before the read, so units from a previous
		// fetch are not kept.
		ph = new PIRHandler();
		DeviceUnits device = null;
		try {
			device = iotClient.getDevice(deviceID);
		} catch (NVIOTUserAuthFailedException e) {
			e.printStackTrace();
		} catch (NVIOTServiceException e) {
			e.printStackTrace();
		} catch (NVIOTClientException e) {
			e.printStackTrace();
		}
		// Null when any of the three client calls fails, which onPostExecute reports as a failed
		// load.
		return device;
	}
	
	/**
	 * Loads device data on a worker thread behind a progress dialog; the Boolean argument chooses
	 * whether a get request is sent first.
	 */
	private final class GetDeviceUnitsTask extends AsyncTask<Boolean, Void, DeviceUnits>{
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(mainActivity);
			pd.setMessage("Loading.");
			// Touching outside does not dismiss the dialog; it closes only in onPostExecute, on
			// success or failure.
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}

		@Override
		protected DeviceUnits doInBackground(Boolean... params) {
			if (params[0]) {
				updateUnits();
				try {
					// The read starts 1500 ms after the request is sent; an interrupt only cuts
					// the wait short, and the read still runs.
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return getDeviceUnits();
		}

		@Override
		protected void onPostExecute(DeviceUnits result) {
			super.onPostExecute(result);
			if(result == null) {
				Toast.makeText(mainActivity, "Fail to get data", Toast.LENGTH_LONG).show();
				Log.e(TAG, "Fail to get data");
			} else {
				List<UnitObj> unitObjs = result.getUnits();
				// The getters below read only this result's units; a null from any of them is
				// logged and leaves its control as it is.
				ph.setUnits(unitObjs);
				AlarmBody alarm = ph.getAlarm();
				if (alarm != null) {
					Log.i(TAG, "alarm is on ?" + alarm.on);
				} else {
					Log.e(TAG, "alarm == null");
				}

				IndicatorBody beep = ph.getBeep();
				if (beep != null) {
					Log.i(TAG, "beep status: " + beep.status);
					// setChecked raises the listener only when the state changes. Example: status
					// 1 with the toggle off gives false here, then setChecked(true) fires the
					// listener, which resets the flag and sends nothing; status 1 with the toggle
					// on keeps true, as no event follows.
					invokeFromUser = (beep.status == (beepTB.isChecked() ? 1 : 0));
					beepTB.setChecked(beep.status != 0);
				} else {
					Log.e(TAG, "beep is null");
				}
				IndicatorBody tone = ph.getTone();
				if (tone != null) {
					Log.i(TAG, "tone status: " + tone.status);
					// The listener runs inside setChecked, so each toggle's flag is consumed
					// before the next toggle sets it again.
					invokeFromUser = (tone.status == (toneTB.isChecked() ? 1 : 0));
					toneTB.setChecked(tone.status != 0);
				} else {
					Log.e(TAG, "tone is null");
				}

				IndicatorBody led2 = ph.getLED2();
				if (led2 != null) {
					Log.i(TAG, "led2 status: " + led2.status);
					invokeFromUser = (led2.status == (led2TB.isChecked() ? 1 : 0));
					led2TB.setChecked(led2.status != 0);
				} else {
					Log.e(TAG, "led2 is null");
				}

				WorkModeBody workMode = ph.getWorkMode();
				if (workMode != null) {
					Log.i(TAG, "workMode " + workMode.workMode);
					invokeFromUser = (workMode.workMode == (workmodeTB.isChecked() ? 1 : 0));
					workmodeTB.setChecked(workMode.workMode != 0);
				} else {
					Log.e(TAG, "alarmTrigger == null");
				}

				IndicatorBody bell = ph.getBell();
				if (bell != null) {
					Log.i(TAG, "bell status: " + bell.status);
					// Same rule for the spinner: if the fetched status equals the selected
					// position, setSelection raises no event and sending stays on. Example: status
					// 2 with position 0 selected gives false, so the event from setSelection(2) is
					// skipped.
					canEnterBell = bell.status == bellSP.getSelectedItemPosition();
					bellSP.setSelection(bell.status);
				} else {
					Log.e(TAG, "bell is null");
				}
				
				IndicatorBody led1 = ph.getLED1();
				if (led1 != null) {
					Log.i(TAG, "led1 status: " + led1.status);
					canEnterLED1 = led1.status == led1SP.getSelectedItemPosition();
					led1SP.setSelection(led1.status);
				} else {
					Log.e(TAG, "led1 is null");
				}

				// The trigger and battery units are only checked and logged; no control shows
				// them.
				TriggerBody alarmTrigger = ph.getAlarmTrigger();
				if (alarmTrigger != null) {
					DeviceMessageUnit unit = alarmTrigger.unit;
				} else {
					Log.e(TAG, "alarmTrigger == null");
				}

				BatteryBody battery = ph.getBattery();
				if (battery != null) {
					Log.i(TAG, "battery: " + battery.battery);
				} else {
					Log.e(TAG, "battery is null");
				}

				TriggerBody batteryTrigger = ph.getBatteryTrigger();
				if (batteryTrigger == null) {
					Log.e(TAG, "batteryTrigger is null");
				}
			}
			// Dismissed in both branches, after the controls are updated.
			pd.dismiss();
		}
	}
	
	/**
	 * Sends one tagged status on a worker thread behind a progress dialog.
	 */
	private final class SetUnitStatusTask extends AsyncTask<String, Void, Boolean>{
		ProgressDialog pd;
		final int status = globalStatus;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(mainActivity);
			pd.setMessage(getString(R.string.msg_loading));
			pd.show();
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			// params[0] is the tag given to execute; the status is the captured field, not the
			// shared globalStatus.
			return setUnitStatus(params[0], status);
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			pd.dismiss();
			// a change the device did not take is told, and the controls are read back from it
			if (!result) {
				Toast.makeText(mainActivity, "Fail to set data", Toast.LENGTH_LONG).show();
				new GetDeviceUnitsTask().execute(false);
			}
		}
	}
}
