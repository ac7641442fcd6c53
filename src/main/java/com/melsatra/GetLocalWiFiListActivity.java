/*
 * Screen that shows the networks the phone scans and collects an SSID and password, then opens the
 * QR-code or sound guide. The mode is written to NVAppManager's key-value store by the static
 * starters and read back in next, defaulting to QR code. The scan list is shared with the adapter
 * and refilled whenever the system broadcasts new scan results. loadWifiPair and saveWifiPair are
 * also used by ConfigSmartDevicesActivity, so both screens pre-fill the same pair.
 */
package com.melsatra;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melsatra.adapter.WifiScanResultListAdapter;
import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.manager.NVAppManager;
import com.seldefen.eview.R;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the Wi-Fi networks the phone sees and takes the password of the chosen one. The pair is
 * stored in the "qrcodeconfig" preferences, then the QR code or the sound guide opens, as the
 * "configtype" value in NVAppManager's sKVDB says.
 */
public class GetLocalWiFiListActivity extends NVBaseActivity implements View.OnClickListener {

    /**
     * Key and values in NVAppManager's store. TYPE_INTELSOCKET is never written here, only
     * recognised when read.
     */
    private static final String CONFIG_TYPE = "configtype";
    private static final String TYPE_QRCODE = "qrcode";
    private static final String TYPE_MUSICPLAY = "musicplay";
    private static final String TYPE_INTELSOCKET = "intelsocket";

    private WifiManager wifiManager;
    private List<ScanResult> wifiList = new ArrayList<ScanResult>();
    private WifiScanResultListAdapter adapter;
    private EditText ssidEt;
    private EditText passwordEt;

    public static void qrcodeConfigWifi(Activity activity) {
        startWithType(activity, TYPE_QRCODE);
    }

    public static void musicConfigWifi(Activity activity) {
        startWithType(activity, TYPE_MUSICPLAY);
    }

    private static void startWithType(Activity activity, String type) {
        try {
            NVAppManager.getInstance().getsKVDB().put(CONFIG_TYPE, type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        activity.startActivity(new Intent(activity, GetLocalWiFiListActivity.class));
    }

    /** Fills the two fields with the pair last stored in the "qrcodeconfig" preferences. */
    static void loadWifiPair(Context context, EditText ssid, EditText password) {
        SharedPreferences sp = context.getSharedPreferences("qrcodeconfig", MODE_PRIVATE);
        // Missing keys give empty strings, so the fields are never filled with null.
        ssid.setText(sp.getString("ssid", ""));
        password.setText(sp.getString("password", ""));
    }

    /** Stores the pair in the "qrcodeconfig" preferences. */
    static void saveWifiPair(Context context, String ssid, String password) {
        // commit writes synchronously, so the pair is stored before the next screen reads it.
        context.getSharedPreferences("qrcodeconfig", MODE_PRIVATE).edit()
                .putString("ssid", ssid)
                .putString("password", password)
                .commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.get_local_wifi_list_layout);

        TextView title = (TextView) findViewById(R.id.navbar_label_tv);
        title.setText(R.string.wifi_config);
        TextView back = (TextView) findViewById(R.id.navbar_back_button_tv);
        TextView next = (TextView) findViewById(R.id.navbar_next_button_tv);
        next.setText(R.string.scr_next);
        back.setOnClickListener(this);
        next.setOnClickListener(this);

        ssidEt = (EditText) findViewById(R.id.scr_local_wifi_ssid_et);
        passwordEt = (EditText) findViewById(R.id.scr_local_wifi_password_et);
        // The last pair entered comes back when the guide screens return here.
        loadWifiPair(this, ssidEt, passwordEt);

        ListView listView = (ListView) findViewById(R.id.scr_local_wifi_lv);
        // The adapter holds this same list, so refreshList changes it in place and then only needs
        // notifyDataSetChanged.
        adapter = new WifiScanResultListAdapter(this, wifiList, R.layout.scr_wifi_item_layout);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The password is cleared because it belonged to the previously typed network.
                ssidEt.setText(wifiList.get(position).SSID);
                passwordEt.setText("");
                passwordEt.requestFocus();
            }
        });

        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The receiver is registered before startScan so that the result broadcast is not missed,
        // and refreshList shows any cached results right away.
        registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        refreshList();
        wifiManager.startScan();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver in onCreate, so it relies on onCreate having run fully.
        unregisterReceiver(scanReceiver);
        super.onDestroy();
    }

    private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshList();
        }
    };

    private void refreshList() {
        List<ScanResult> results = wifiManager.getScanResults();
        wifiList.clear();
        // getScanResults may return null, and then the list is shown empty.
        if (results != null) {
            wifiList.addAll(results);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.navbar_back_button_tv:
            finish();
            break;
        case R.id.navbar_next_button_tv:
            next();
            break;
        }
    }

    private void next() {
        String ssid = ssidEt.getText().toString();
        String password = passwordEt.getText().toString();
        // Only a blank SSID is refused; the password may be empty.
        if (ssid.trim().length() == 0) {
            NVBusinessUtilA.getErrorAlertDialogWithMessage(getString(R.string.scr_wifi_choose_network), this).show();
            return;
        }
        saveWifiPair(this, ssid, password);

        // A socket or a camera in sound mode listens for the sound; the QR code is the default.
        String type = NVAppManager.getInstance().getsKVDB().optString(CONFIG_TYPE, TYPE_QRCODE);
        Intent it;
        if (TYPE_MUSICPLAY.equals(type) || TYPE_INTELSOCKET.equals(type)) {
            // The sound guide handles both the sound type and the socket type.
            it = new Intent(this, MusicConfigWifiGuideActivity.class);
        } else {
            it = new Intent(this, QRCodeConfigWifiGuideActivity.class);
        }
        startActivity(it);
        // The guides' back buttons open this list anew.
        finish();
    }
}
