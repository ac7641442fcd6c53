/*
 * Screen that loads the list of networks seen by the current camera, lets the user pick one and
 * type its password, and sends that choice to the camera. Both camera calls run in AsyncTasks that
 * share one progress dialog, pd, created in onCreate before the first load. After a successful
 * send the status screen opens with the SSID, while this screen stays open, reachable through the
 * static mainActivity.
 */
package com.melsatra;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melsatra.adapter.WifiListAdapter;
import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.clientj.camera.NVCameraControlFactory;
import com.melsatra.clientj.camera.control.NVCameraShortMessageSenderInterf;
import com.melsatra.clientj.camera.plugin.NVCameraPluginInfo;
import com.melsatra.clientj.camera.plugin.params.NVCameraPluginParamWiFi;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.manager.NVAppManager;
import com.seldefen.eview.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the Wi-Fi networks the current camera sees. The chosen network and its password are sent
 * to the camera, then ConfigWifiStatusActivity watches it move to that network and closes this
 * screen through mainActivity.
 */
public class ConfigWifiWifiListActivity extends NVBaseActivity {

    public static final String KEY_WIFISSID = "wifissid";
    /**
     * Static reference replaced on every onCreate, so it points to the most recently created
     * instance.
     */
    public static Activity mainActivity;

    private NVDeviceNode cameraNode;
    private WifiListAdapter adapter;
    private NVCameraPluginParamWiFi chosen;
    private TextView ssidTv;
    private EditText passwordEt;
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mainActivity = this;
        cameraNode = NVAppManager.getInstance().getCurrentDeviceNode();
        // With no current device there is nothing to query, so the screen closes before any view
        // or task is created.
        if (cameraNode == null) {
            finish();
            return;
        }
        setContentView(R.layout.config_wifi_wifi_list_layout);

        TextView title = (TextView) findViewById(R.id.navbar_label_tv);
        title.setText(R.string.wifi_config);
        TextView next = (TextView) findViewById(R.id.navbar_next_button_tv);
        next.setText(R.string.scr_next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendWiFi();
            }
        });
        findViewById(R.id.navbar_back_button_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.scr_camera_wifi_refresh_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new LoadTask().execute();
            }
        });

        ssidTv = (TextView) findViewById(R.id.scr_camera_wifi_ssid_tv);
        passwordEt = (EditText) findViewById(R.id.scr_camera_wifi_password_et);
        ListView listView = (ListView) findViewById(R.id.scr_camera_wifi_lv);
        // Starts empty and is filled by LoadTask through refreshWifiList.
        adapter = new WifiListAdapter(this, new ArrayList<NVCameraPluginParamWiFi>(), R.layout.scr_wifi_item_layout, cameraNode);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Keeps the adapter's own item; sendWiFi copies its fields instead of writing the
                // password into it.
                chosen = adapter.getData().get(position);
                ssidTv.setText(chosen.ssid);
                passwordEt.setText("");
                // An open network needs no password.
                passwordEt.setEnabled(chosen.cryptType != NVCameraPluginParamWiFi.NVCameraWiFiCryptType.OPEN);
            }
        });

        // Must exist before LoadTask starts, because onPreExecute shows it; the refresh button
        // reuses the same dialog.
        pd = NVBusinessUtilA.getProgressDialogWithMessage(R.string.pd_message_loading_str, this);
        new LoadTask().execute();
    }

    private void sendWiFi() {
        if (chosen == null) {
            NVBusinessUtilA.getErrorAlertDialogWithMessage(getString(R.string.scr_wifi_choose_network), this).show();
            return;
        }
        // A fresh parameter object, so the list item stays unchanged if the user picks again.
        NVCameraPluginParamWiFi param = new NVCameraPluginParamWiFi();
        param.ssid = chosen.ssid;
        param.cryptType = chosen.cryptType;
        param.level = chosen.level;
        // For an open network the field is disabled and was cleared on selection, so an empty
        // password is sent.
        param.password = passwordEt.getText().toString();
        NVCameraPluginInfo info = new NVCameraPluginInfo();
        info.type = NVCameraPluginInfo.NVCameraPluginType.WIFI;
        info.param = param;
        new SendTask(info).execute();
    }

    private void cancelProgress() {
        if (pd != null && pd.isShowing()) {
            pd.cancel();
        }
    }

    /** Asks the camera for the networks it sees. */
    private final class LoadTask extends AsyncTask<Void, Void, List<NVCameraPluginParamWiFi>> {
        @Override
        protected void onPreExecute() {
            pd.show();
        }

        @Override
        protected List<NVCameraPluginParamWiFi> doInBackground(Void... params) {
            NVCameraShortMessageSenderInterf sender = NVCameraControlFactory.getShortMessageSender(cameraNode);
            // A null sender and a null list from the camera both end in the same error dialog.
            return sender == null ? null : sender.getWiFiList(cameraNode);
        }

        @Override
        protected void onPostExecute(List<NVCameraPluginParamWiFi> result) {
            cancelProgress();
            if (result == null) {
                NVBusinessUtilA.getErrorAlertDialogWithMessage(getString(R.string.setting_config_wifi_err),
                        ConfigWifiWifiListActivity.this).show();
                return;
            }
            // Replaces the shown list; an earlier choice in chosen is kept even if that network is
            // no longer listed.
            adapter.refreshWifiList(result);
        }
    }

    /** Sends the network to the camera, then opens the status screen. */
    private final class SendTask extends AsyncTask<Void, Void, Boolean> {
        private final NVCameraPluginInfo info;

        SendTask(NVCameraPluginInfo info) {
            this.info = info;
        }

        @Override
        protected void onPreExecute() {
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            NVCameraShortMessageSenderInterf sender = NVCameraControlFactory.getShortMessageSender(cameraNode);
            if (sender == null) {
                return false;
            }
            // sendSetPluginInfo returns nothing: true means only that the command was sent.
            sender.sendSetPluginInfo(cameraNode, info);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean sent) {
            cancelProgress();
            if (!sent) {
                NVBusinessUtilA.getErrorAlertDialogWithMessage(getString(R.string.setting_config_wifi_err),
                        ConfigWifiWifiListActivity.this).show();
                return;
            }
            Intent it = new Intent(ConfigWifiWifiListActivity.this, ConfigWifiStatusActivity.class);
            // info.param was set to an NVCameraPluginParamWiFi in sendWiFi, so the cast always
            // holds here.
            it.putExtra(KEY_WIFISSID, ((NVCameraPluginParamWiFi) info.param).ssid);
            // This screen is not finished; the status screen closes it later through mainActivity.
            startActivity(it);
        }
    }
}
