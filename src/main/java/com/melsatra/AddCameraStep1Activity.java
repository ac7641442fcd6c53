/*
 * Collects and checks a camera serial number, looks the device up through a registration manager,
 * and on success hands the device id, name, serial and firmware to the second setup step. The
 * number can be typed, filled from intent extras, or set from a scan result. Enter and the next
 * button both start the lookup, except in the third camera mode, where next just closes. The
 * manager's callbacks show a progress dialog around the request and cancel it when the request
 * ends. The serial number and mode are static, so their last values stay readable by other classes
 * after this screen closes.
 */
package com.melsatra;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetDeviceOpenInfoResponse;
import com.melsatra.manager.NVDeviceRegistManager;
import com.melsatra.misc.WarningDialog;
import com.seldefen.eview.R;

import java.util.ArrayList;
import java.util.List;

public class AddCameraStep1Activity extends NVBaseActivity implements View.OnClickListener {

	private String deviceId;
	private String cameraName;
	/**
	 * Written at creation from the intent extra (possibly null), on every lookup, and on each QR
	 * or music setup click, so it holds the last value set by any instance.
	 */
	public static String serialNumber;

	private EditText cameraIdEdit;

	/**
	 * Firmware version from the last successful lookup; cleared on any text edit so a value
	 * fetched for one ID never travels with another.
	 */
	private String romVersions;

	private List<ImageView> iList;
    private AsyncTask<Void, Void, Boolean> getDeviceIDTask;
    private AddCameraStep1Activity mainActivity;
    private ProgressDialog pd;

	private static final int ACTION_GOTO_NEXT = 0x0e;
	
	public static final String KEY_ADD_MODE = "key add mode";

    public static final int KEY_MODE_NETVIEW_2 = 0x0c;
    public static final int KEY_MODE_NETVIEW_3 = 0x0d;
    /**
     * Set by initMode from the intent; onClick reads it to choose between closing and looking up
     * the device.
     */
    public static int mode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		mainActivity = this;

		setContentView(R.layout.add_camera_step1_layout);
		cameraIdEdit = (EditText) findViewById(R.id.camera_id_et);
        if (getIntent() != null) {
            deviceId = getIntent().getStringExtra("deviceId");
            cameraName = getIntent().getStringExtra("cameraName");
            serialNumber = getIntent().getStringExtra("serialNumber");
            // The serialNumber extra is trimmed before display; a missing extra leaves the field
            // empty.
            if (serialNumber != null) {
                cameraIdEdit.setText(serialNumber.trim());
            }
        }
        cameraIdEdit.setOnKeyListener(new View.OnKeyListener() {

			@Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean consumed = false;
                // Only the key-down half of Enter triggers, so one press starts one lookup; other
                // keys return false and reach the EditText normally.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    getDeviceInfo(ACTION_GOTO_NEXT);
                    consumed = true;
                }
                return consumed;
            }
        });
        TextView helpButton = (TextView) findViewById(R.id.help_btn);
        helpButton.setOnClickListener(this);
        helpButton.setText(Html.fromHtml("<u>" + getString(R.string.config_smartdevice_need_help) + "</u>"));


		TextView title = (TextView) findViewById(R.id.navbar_label_tv);
		title.setText(R.string.navbar_label_addcamera_str);
		
		iList = new ArrayList<ImageView>();

		TextView backButton = (TextView) findViewById(R.id.navbar_back_button_tv);
		TextView nextButton = (TextView) findViewById(R.id.navbar_next_button_tv);
		View scanId = findViewById(R.id.scan_id);

		backButton.setOnClickListener(AddCameraStep1Activity.this);
		nextButton.setOnClickListener(AddCameraStep1Activity.this);
		scanId.setOnClickListener(AddCameraStep1Activity.this);

		findViewById(R.id.addcamstep3_musicplayback_rl).setOnClickListener(this);
		findViewById(R.id.addcamstep3_musicplayback_rl).setVisibility(View.INVISIBLE);
		findViewById(R.id.addcamstep3_qrcode_rl).setOnClickListener(this);
		
		String cameraId = getIntent().getStringExtra("cameraId");
		
		// Runs after the serialNumber fill, so a non-empty cameraId extra takes precedence in the
		// field.
		if (!TextUtils.isEmpty(cameraId)) {
			cameraIdEdit.setText(cameraId);
		}

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Registered after the field is pre-filled, so those initial setText calls don't reach the
        // watcher; later typing or a scan result does.
        cameraIdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                romVersions = null;
            }
        });
        
        initMode();
	}
    
    private void initMode() {
        
        if (getIntent() != null) {
            // With no extra, mode defaults to the second camera kind. The third kind hides the
            // state section and formats its notice with 1 instead of 2; any other value leaves the
            // layout unchanged.
            mode = getIntent().getIntExtra(KEY_ADD_MODE, KEY_MODE_NETVIEW_2);
            if (mode == KEY_MODE_NETVIEW_2) {
                findViewById(R.id.state_ll).setVisibility(View.VISIBLE);
                TextView textview = (TextView)findViewById(R.id.step2_tv);
                textview.setText(getString(R.string.addCamstep3_notice_content,2));
            } else if (mode == KEY_MODE_NETVIEW_3) {
                findViewById(R.id.state_ll).setVisibility(View.GONE);
                TextView textview = (TextView)findViewById(R.id.step2_tv);
                textview.setText(getString(R.string.addCamstep3_notice_content2,1));
            }
        }
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.help_btn:
            Intent it = new Intent(AddCameraStep1Activity.this, CamHelpActivity.class);
            CamHelpActivity.mode = CamHelpActivity.MODE_ADD_CAMERA_HELP1;
            startActivity(it);
            break;

		case R.id.scan_id:
			startScanCode();
			break;
		case R.id.addcamstep3_qrcode_rl:
		    // The trimmed field value is stored in the static serialNumber before the Wi-Fi setup
		    // screen opens.
		    serialNumber = cameraIdEdit.getText().toString().trim();
			QRCodeConfigWifiGuideActivity.needGetDeviceInfo = true;
		    GetLocalWiFiListActivity.qrcodeConfigWifi(this);
			break;
		case R.id.addcamstep3_musicplayback_rl:
			serialNumber = cameraIdEdit.getText().toString().trim();
			GetLocalWiFiListActivity.musicConfigWifi(this);
			break;
		case R.id.navbar_back_button_tv: // back btn
			finish();

			break;
		case R.id.navbar_next_button_tv:// next btn
		    // The third camera kind skips the lookup: next only closes this screen.
		    if (mode == KEY_MODE_NETVIEW_3) {
                finish();
                break;
            }
		    
			getDeviceInfo(ACTION_GOTO_NEXT);
			break;

		}
	}

	private void setImageStatus(ImageView i) {
		i.setVisibility(View.VISIBLE);
		for (final ImageView iv : iList) {
			if (!i.equals(iv)) {
				iv.setVisibility(View.INVISIBLE);
			}
		}
	}

	private void getDeviceInfo(int action) {
		serialNumber = cameraIdEdit.getText().toString().trim();
		// A code of 0 means the ID passed validation; for example "  ABC123 " is trimmed to
		// "ABC123" first. Any other code becomes a message shown in an error dialog, and no
		// request is made.
		int code = NVBusinessUtilA.validateCameraID(serialNumber);
		if (code == 0) {
            registManager.asyncGetDeviceInfo(serialNumber);
		} else {
			String message = NVBusinessUtilA.getMessageByUtilCode(code, this);
			NVBusinessUtilA.getErrorAlertDialogWithMessage(message, this).show();
		}
	}
    
    /**
     * Callbacks of the lookup request. Each end state cancels the progress dialog if it is
     * showing, and exceptions from cancelling are ignored.
     */
    NVDeviceRegistManager registManager = new NVDeviceRegistManager() {
        @Override
        public void onUIStartRequest() {
            pd = NVBusinessUtilA.getProgressDialogWithMessage(null, AddCameraStep1Activity.this);
            // Cancelable, so the user can dismiss the spinner with back while the request runs.
            pd.setCancelable(true);
            pd.show();
        }
        @Override
        public void onUIGetDeviceInfoSuccess(
                NVRestAPIGetDeviceOpenInfoResponse resInfo, String deviceID) {

            final InputMethodManager manager = (InputMethodManager) AddCameraStep1Activity.this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(cameraIdEdit.getApplicationWindowToken(),0);
            deviceId = deviceID;
            // The trimmed serial number doubles as the camera name passed to step 2.
            cameraName = serialNumber;
            romVersions = resInfo.currentFirmware;
            AddCameraStep2Activity.goToAddCameraStep2Activity(AddCameraStep1Activity.this, deviceId, cameraName, serialNumber, romVersions);
            
            try {
                if (pd != null && pd.isShowing()) {
                    pd.cancel();
                }
            } catch (Exception e) {
            }
        };
        
        @Override
        public void onUIRegistDeviceToUserSuccess() {
            try {
                if (pd != null && pd.isShowing()) {
                    pd.cancel();
                }
            } catch (Exception e) {
            }
        }
        
        @Override
        public void onUIRequestError(NVAPIException e) {
            // The error dialog is shown first, then the progress dialog is removed.
            new WarningDialog(AddCameraStep1Activity.this, e).show();
            try {
                if (pd != null && pd.isShowing()) {
                    pd.cancel();
                }
            } catch (Exception e1) {
            }
        }
    };
    

    
	/**
	 * When the user clicks on the two-dimensional bar scan buttons
	 * */
	public void startScanCode() {
		// The intent's action is this app's package name, and request code 12 ties the reply to
		// onActivityResult; SCAN_FORMATS limits scanning to QR codes.
		Intent intent = new Intent(getPackageName());
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("SCAN_FORMATS", "QR_CODE");
		startActivityForResult(intent, 12);
	}

	/**
	 * QR code scan results
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 12:
			// A cancelled scan or empty SCAN_RESULT leaves the field untouched; a non-empty result
			// replaces the text, which also clears romVersions through the watcher.
			if (resultCode == RESULT_OK) {
				String contents = data.getStringExtra("SCAN_RESULT");
				if (contents != null) {
					if (contents.length() > 0) {
						cameraIdEdit.setText(contents);
					}
				}
			}
			break;
		default:
		    Log.e("Add", "recv unexpected result code, request code=" + requestCode);
		}
	}
}
