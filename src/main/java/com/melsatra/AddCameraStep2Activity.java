/*
 * Screen that shows the serial and firmware received from step 1, validates the typed camera name
 * and registers the device under the user. The four values arrive as intent extras and travel back
 * to step 1 unchanged on back navigation. Registration runs through registManager, whose callbacks
 * show and close the progress dialog pd, then either show the error or mark the camera list for
 * refresh and close.
 */
package com.melsatra;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belvenix.business.NVBusinessUtil;
import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetDeviceOpenInfoResponse;
import com.melsatra.fragment.MyCamFragment;
import com.melsatra.manager.NVDeviceRegistManager;
import com.melsatra.misc.WarningDialog;
import com.seldefen.eview.R;

/**
 * Second step of adding a camera: shows the ID and firmware found in step 1, lets the user name
 * the camera and adds it to the user's devices.
 */
public class AddCameraStep2Activity extends NVBaseActivity implements View.OnClickListener {

    /**
     * Copies of the intent extras. Any of them may be null if the caller left it out; romVersion
     * null is shown as unknown.
     */
    private String deviceId;
    private String cameraName;
    private String serialNumber;
    private String romVersion;

    private EditText nameEt;
    private ProgressDialog pd;

    /**
     * Opens step 2 and closes the caller; back from step 2 reopens step 1 with the same ID.
     */
    public static void goToAddCameraStep2Activity(Activity activity, String deviceId, String cameraName,
            String serialNumber, String romVersion) {
        // The extra keys here must match the ones read in onCreate.
        Intent it = new Intent(activity, AddCameraStep2Activity.class);
        it.putExtra("deviceId", deviceId);
        it.putExtra("cameraName", cameraName);
        it.putExtra("serialNumber", serialNumber);
        it.putExtra("romVersion", romVersion);
        activity.startActivity(it);
        // The caller is finished, so step 1 is gone from the stack, and backToStep1 must start it
        // again.
        activity.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_camera_step2_layout);

        deviceId = getIntent().getStringExtra("deviceId");
        cameraName = getIntent().getStringExtra("cameraName");
        serialNumber = getIntent().getStringExtra("serialNumber");
        romVersion = getIntent().getStringExtra("romVersion");

        TextView title = (TextView) findViewById(R.id.navbar_label_tv);
        title.setText(R.string.navbar_label_addcamera_str);
        TextView back = (TextView) findViewById(R.id.navbar_back_button_tv);
        TextView done = (TextView) findViewById(R.id.navbar_next_button_tv);
        done.setText(R.string.navbar_button_done_str);
        back.setOnClickListener(this);
        done.setOnClickListener(this);
        findViewById(R.id.scr_step2_add_btn).setOnClickListener(this);

        TextView idTv = (TextView) findViewById(R.id.scr_step2_id_tv);
        // The serial number, not deviceId, is shown as the camera ID and later used for
        // registration.
        idTv.setText(getString(R.string.setting_caminfo_id_pre) + serialNumber);
        TextView verTv = (TextView) findViewById(R.id.scr_step2_firmware_tv);
        // The firmware is unknown when the server has none for this device.
        verTv.setText(getString(R.string.addCamstep4_firmware_version_pre) + " "
                + (romVersion != null ? romVersion : getString(R.string.camera_status_unknown)));
        nameEt = (EditText) findViewById(R.id.scr_step2_name_et);
        // With no name passed in, the field stays empty until the user types one.
        if (cameraName != null) {
            nameEt.setText(cameraName);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.navbar_back_button_tv:
            backToStep1();
            break;
        // The navbar done button and the on-screen add button both lead to the same registration.
        case R.id.navbar_next_button_tv:
        case R.id.scr_step2_add_btn:
            addCamera();
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // Hardware back goes through the same path as the navbar back, so step 1 is rebuilt rather
        // than simply revealed.
        backToStep1();
    }

    private void backToStep1() {
        Intent it = new Intent(this, AddCameraStep1Activity.class);
        it.putExtra("deviceId", deviceId);
        it.putExtra("cameraName", cameraName);
        it.putExtra("serialNumber", serialNumber);
        // The add mode comes from a static field of step 1, so it is sent back as step 1 last set
        // it.
        it.putExtra(AddCameraStep1Activity.KEY_ADD_MODE, AddCameraStep1Activity.mode);
        startActivity(it);
        finish();
    }

    private void addCamera() {
        // Trimmed here and again inside validateCameraName; an empty field gives code 11, and more
        // than 20 characters gives 10.
        String name = nameEt.getText().toString().trim();
        int code = NVBusinessUtil.validateCameraName(name);
        if (code != 0) {
            NVBusinessUtilA.getErrorAlertDialogWithMessage(NVBusinessUtilA.getMessageByUtilCode(code, this), this).show();
            return;
        }
        // Runs asynchronously, and the outcome arrives only through registManager's callbacks
        // below.
        registManager.asyncRegistDeviceToUser(serialNumber, name);
    }

    private void cancelProgress() {
        // pd is null until the first request starts. Any exception while cancelling is ignored so
        // that a callback can still go on to show its result.
        try {
            if (pd != null && pd.isShowing()) {
                pd.cancel();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Created with the activity, so it exists before any click can call asyncRegistDeviceToUser.
     */
    NVDeviceRegistManager registManager = new NVDeviceRegistManager() {
        @Override
        public void onUIStartRequest() {
            // A new dialog is made for every request, and pd always points to the latest one.
            pd = NVBusinessUtilA.getProgressDialogWithMessage(null, AddCameraStep2Activity.this);
            pd.show();
        }

        @Override
        public void onUIRequestError(NVAPIException e) {
            cancelProgress();
            new WarningDialog(AddCameraStep2Activity.this, e).show();
        }

        @Override
        public void onUIGetDeviceInfoSuccess(NVRestAPIGetDeviceOpenInfoResponse info, String deviceid) {
        }

        @Override
        public void onUIRegistDeviceToUserSuccess() {
            cancelProgress();
            // The device list reloads from the server when it is shown next.
            MyCamFragment.needRefresh = true;
            Toast.makeText(AddCameraStep2Activity.this, R.string.succ_str, Toast.LENGTH_SHORT).show();
            // Only this activity closes; step 1 was already finished, so the previous screen in
            // the stack comes back.
            finish();
        }
    };
}
