/*
 * Screen that edits the temperature and humidity alarm of the current device. It reads the
 * existing values from the static currSetting, which the caller must set, checks the four integers
 * typed in save, and sends a new setting that reuses the loaded motion and sound parts. Only once
 * the manager reports success is the new TH part written back into currSetting, so a failed
 * request leaves it unchanged.
 */
package com.melsatra;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetDeviceFunctionSettingResponse;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetDeviceLiveinfoResponse;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetDevicePNSSettingResponse;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.common.webapi.pojo.device.function.NVDeviceFunctionSetting;
import com.melsatra.common.webapi.pojo.device.function.NVDeviceFunctionSettingTH;
import com.melsatra.manager.NVAppManager;
import com.melsatra.manager.NVDeviceSettingManager;
import com.melsatra.misc.WarningDialog;
import com.seldefen.eview.R;

/**
 * Temperature and humidity alarm of the current device: on/off and the ranges outside which it
 * raises an event. The whole function setting is sent, with only its TH part changed.
 */
public class TemperatureAndWetSettingActivity extends NVBaseActivity {

    /** Set by the settings screen before starting this one. */
    public static NVDeviceFunctionSetting currSetting;

    /** Used while the device has no range: 18-25 degrees C, 40-60 % humidity. */
    private static final int[] DEFAULT_RANGE = { 18, 25, 40, 60 };

    private CheckBox onCb;
    private EditText tempLowEt, tempHighEt, humiLowEt, humiHighEt;
    private ProgressDialog pd;
    private NVDeviceSettingManager manager;
    /**
     * Holds the TH part last sent, so the success callback can store exactly what the device
     * accepted.
     */
    private NVDeviceFunctionSettingTH sentTH;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        NVDeviceNode node = NVAppManager.getInstance().getCurrentDeviceNode();
        // Both the loaded setting and the device are needed, so without either the screen closes
        // before any view is built.
        if (currSetting == null || node == null) {
            finish();
            return;
        }
        setContentView(R.layout.temperature_wet_setting_layout);

        TextView title = (TextView) findViewById(R.id.navbar_label_tv);
        title.setText(R.string.scr_th_title);
        TextView back = (TextView) findViewById(R.id.navbar_back_button_tv);
        TextView save = (TextView) findViewById(R.id.navbar_next_button_tv);
        save.setText(R.string.navbar_button_submit_str);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        onCb = (CheckBox) findViewById(R.id.scr_th_on_cb);
        tempLowEt = (EditText) findViewById(R.id.scr_th_temp_low_et);
        tempHighEt = (EditText) findViewById(R.id.scr_th_temp_high_et);
        humiLowEt = (EditText) findViewById(R.id.scr_th_humi_low_et);
        humiHighEt = (EditText) findViewById(R.id.scr_th_humi_high_et);

        // With no TH part a new one is used, and any null field falls back to off or the default
        // range.
        NVDeviceFunctionSettingTH th = currSetting.thSetting != null ? currSetting.thSetting : new NVDeviceFunctionSettingTH();
        onCb.setChecked(th.on != null && th.on);
        tempLowEt.setText(String.valueOf(th.tempLow != null ? th.tempLow : DEFAULT_RANGE[0]));
        tempHighEt.setText(String.valueOf(th.tempHigh != null ? th.tempHigh : DEFAULT_RANGE[1]));
        humiLowEt.setText(String.valueOf(th.humiLow != null ? th.humiLow : DEFAULT_RANGE[2]));
        humiHighEt.setText(String.valueOf(th.humiHigh != null ? th.humiHigh : DEFAULT_RANGE[3]));

        pd = NVBusinessUtilA.getProgressDialogWithMessage(R.string.pd_message_loading_str, this);
        initManager(node.deviceID);
    }

    private void save() {
        int tempLow, tempHigh, humiLow, humiHigh;
        try {
            // A blank or non-numeric field such as "" or "2.5" throws here and is reported as an
            // invalid range.
            tempLow = Integer.parseInt(tempLowEt.getText().toString().trim());
            tempHigh = Integer.parseInt(tempHighEt.getText().toString().trim());
            humiLow = Integer.parseInt(humiLowEt.getText().toString().trim());
            humiHigh = Integer.parseInt(humiHighEt.getText().toString().trim());
        } catch (NumberFormatException e) {
            NVBusinessUtilA.getErrorAlertDialogWithMessage(getString(R.string.scr_th_invalid_range), this).show();
            return;
        }
        // Low may equal high, and humidity must stay within 0..100; temperature has no bounds, so
        // -5..40 passes, while 25..18 or humidity 40..120 is refused.
        if (tempLow > tempHigh || humiLow > humiHigh || humiLow < 0 || humiHigh > 100) {
            NVBusinessUtilA.getErrorAlertDialogWithMessage(getString(R.string.scr_th_invalid_range), this).show();
            return;
        }
        // A new object rather than an edit of currSetting.thSetting, so nothing shared changes
        // before the request succeeds.
        sentTH = new NVDeviceFunctionSettingTH();
        sentTH.on = onCb.isChecked();
        sentTH.tempLow = tempLow;
        sentTH.tempHigh = tempHigh;
        sentTH.humiLow = humiLow;
        sentTH.humiHigh = humiHigh;
        // The motion and sound parts go back as they were loaded.
        NVDeviceFunctionSetting setting = new NVDeviceFunctionSetting();
        setting.motionSetting = currSetting.motionSetting;
        setting.spSetting = currSetting.spSetting;
        setting.thSetting = sentTH;
        // Only starts the request; the outcome comes back through the manager callbacks set up in
        // initManager.
        manager.setDeviceSettingRequset(setting);
    }

    private void cancelProgress() {
        if (pd != null && pd.isShowing()) {
            pd.cancel();
        }
    }

    private void initManager(Long deviceId) {
        // Created after pd in onCreate, since its callbacks show and cancel that dialog.
        manager = new NVDeviceSettingManager(this, deviceId) {
            @Override
            public void onUIRequestStart() {
                // The check keeps the same dialog from being shown twice when requests overlap.
                if (!pd.isShowing()) {
                    pd.show();
                }
            }

            @Override
            public void onUIRequestError(NVAPIException e, int mode) {
                cancelProgress();
                new WarningDialog(TemperatureAndWetSettingActivity.this, e).show();
            }

            @Override
            public void onUISetDeviceSettingSuccess() {
                cancelProgress();
                // The settings screen holds the same object, so it sees the saved state.
                currSetting.thSetting = sentTH;
                Toast.makeText(TemperatureAndWetSettingActivity.this, R.string.succ_str, Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onUIChangeNameSuccess(String newCameraName) {
            }

            @Override
            public void onUIGetDeviceSettingSuccess(NVRestAPIGetDeviceFunctionSettingResponse response) {
            }

            @Override
            public void onUIGetPushSettingSuccess(NVRestAPIGetDevicePNSSettingResponse response) {
            }

            @Override
            public void onUISetPushSettingSuccess() {
            }

            @Override
            public void onUIGetDeviceLiveSuccess(NVRestAPIGetDeviceLiveinfoResponse response) {
            }
        };
    }
}
