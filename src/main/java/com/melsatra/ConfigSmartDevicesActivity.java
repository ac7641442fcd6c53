/*
 * Screen that sends a Wi-Fi name and password to a device as sound and, in bind mode, then
 * registers that device by the typed ID. send checks the input, stores the pair for the next visit
 * and starts SendTask. When the sound has played, SendTask's onPostExecute calls onSent, which
 * either finishes or starts registration through registManager. Cancelling the task in onDestroy
 * skips onSent entirely.
 */
package com.melsatra;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.android.common.RSEncodePlayer;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetDeviceOpenInfoResponse;
import com.melsatra.fragment.MyCamFragment;
import com.melsatra.manager.NVDeviceRegistManager;
import com.melsatra.misc.WarningDialog;
import com.seldefen.eview.R;

/**
 * Wi-Fi set-up of a smart switch, weather station or air-quality device: the network name and
 * password are played as sound to the device in configuration mode. With the extra "bind_flag"
 * the device, named by its ID, is then added to the user.
 */
public class ConfigSmartDevicesActivity extends NVBaseActivity {

    /**
     * Read once from the intent and fixed for the screen's lifetime. It decides both whether the
     * ID field shows and what happens after sending.
     */
    private boolean bindFlag;
    private EditText ssidEt, passwordEt, deviceIdEt;
    private View sendView;
    /**
     * Set while a sound is playing and cleared when it finishes or the screen is destroyed, so
     * onDestroy cancels only a task still running.
     */
    private SendTask sendTask;
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.config_smart_devices_layout);
        bindFlag = getIntent().getBooleanExtra("bind_flag", false);

        TextView title = (TextView) findViewById(R.id.navbar_label_tv);
        title.setText(R.string.wifi_config);
        findViewById(R.id.navbar_next_button_tv).setVisibility(View.INVISIBLE);
        findViewById(R.id.navbar_back_button_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ssidEt = (EditText) findViewById(R.id.scr_smart_ssid_et);
        passwordEt = (EditText) findViewById(R.id.scr_smart_password_et);
        deviceIdEt = (EditText) findViewById(R.id.scr_smart_deviceid_et);
        // Pre-fills the last stored SSID and password, which are shared with the phone Wi-Fi list
        // screen.
        GetLocalWiFiListActivity.loadWifiPair(this, ssidEt, passwordEt);
        // Without bind_flag the device is the current one (NVAppManager), already the user's.
        if (!bindFlag) {
            findViewById(R.id.scr_smart_deviceid_ll).setVisibility(View.GONE);
        }

        sendView = findViewById(R.id.scr_smart_send_btn);
        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (sendTask != null) {
            // cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, so onSent
            // and any registration are skipped once the screen goes away.
            sendTask.cancel(true);
            sendTask = null;
        }
        super.onDestroy();
    }

    private void send() {
        String ssid = ssidEt.getText().toString();
        String password = passwordEt.getText().toString();
        // Only the SSID is required, and a blank one is refused; an empty password is allowed, for
        // example for an open network.
        if (ssid.trim().length() == 0) {
            NVBusinessUtilA.getErrorAlertDialogWithMessage(getString(R.string.scr_wifi_choose_network), this).show();
            return;
        }
        if (bindFlag) {
            // The ID is validated only in bind mode, because the field is hidden otherwise.
            int code = NVBusinessUtilA.validateCameraID(deviceIdEt.getText().toString());
            if (code != 0) {
                NVBusinessUtilA.getErrorAlertDialogWithMessage(NVBusinessUtilA.getMessageByUtilCode(code, this), this).show();
                return;
            }
        }
        // The pair is stored before sending, so it returns pre-filled next time even if playing
        // fails.
        GetLocalWiFiListActivity.saveWifiPair(this, ssid, password);
        sendTask = new SendTask(NVBusinessUtilA.getWiFiConfigMessage(ssid, password));
        sendTask.execute();
    }

    /** Called once the sound has been played (nothing confirms the device heard it). */
    private void onSent() {
        if (bindFlag) {
            // Trimmed so that surrounding spaces typed in the field are not sent as part of the
            // serial.
            String serial = deviceIdEt.getText().toString().trim();
            // The ID doubles as the first name of the device.
            registManager.asyncRegistDeviceToUser(serial, serial);
        } else {
            Toast.makeText(this, R.string.succ_str, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private final class SendTask extends AsyncTask<Void, Void, Void> {
        private final String message;
        private ProgressDialog playPd;

        SendTask(String message) {
            this.message = message;
        }

        @Override
        protected void onPreExecute() {
            // Disabling the button keeps a second tap from starting a second task over the first.
            sendView.setClickable(false);
            playPd = new ProgressDialog(ConfigSmartDevicesActivity.this);
            playPd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            playPd.setMessage(getString(R.string.musicplay_play_notice));
            // The spinner cannot be dismissed by the user, so it stays until the task finishes or
            // is cancelled.
            playPd.setCancelable(false);
            playPd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Plays the payload on the background thread, keeping the UI thread free while the
            // spinner shows.
            RSEncodePlayer.getPlayer().play(message);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            sendView.setClickable(true);
            playPd.dismiss();
            // Cleared before onSent, so a later onDestroy does not try to cancel a task that has
            // already finished.
            sendTask = null;
            onSent();
        }

        @Override
        protected void onCancelled() {
            // Re-enables the button and closes the spinner but does not call onSent, so nothing is
            // registered.
            sendView.setClickable(true);
            playPd.dismiss();
        }
    }

    NVDeviceRegistManager registManager = new NVDeviceRegistManager() {
        @Override
        public void onUIStartRequest() {
            pd = NVBusinessUtilA.getProgressDialogWithMessage(null, ConfigSmartDevicesActivity.this);
            pd.show();
        }

        @Override
        public void onUIRequestError(NVAPIException e) {
            // The dialog exists only once a request has started, so it is checked for null before
            // cancelling.
            if (pd != null && pd.isShowing()) {
                pd.cancel();
            }
            new WarningDialog(ConfigSmartDevicesActivity.this, e).show();
        }

        @Override
        public void onUIGetDeviceInfoSuccess(NVRestAPIGetDeviceOpenInfoResponse info, String deviceid) {
        }

        @Override
        public void onUIRegistDeviceToUserSuccess() {
            if (pd != null && pd.isShowing()) {
                pd.cancel();
            }
            // Flags the camera list to reload, so the newly bound device appears there.
            MyCamFragment.needRefresh = true;
            Toast.makeText(ConfigSmartDevicesActivity.this, R.string.succ_str, Toast.LENGTH_SHORT).show();
            finish();
        }
    };
}
