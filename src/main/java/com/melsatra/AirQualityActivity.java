/*
 * Shows live formaldehyde and TVOC readings for the current device node as two rotating gauge
 * pointers with text values. onCreate picks the node, builds an IoT client for its region and
 * starts GetDeviceUnitsTask, which fetches the device's units off the UI thread. Its onPostExecute
 * hands them to constructValues, which stores both readings and the newest sync time in fields,
 * and initAnimView then draws them. The refresh button runs ForceRefreshDeviceDataTask, which
 * pushes a unit update, waits, and re-reads through the same path, sharing airPollutionHandler,
 * tvocValue, foValue and lastRefreshTime with the first load.
 */
package com.melsatra;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.application.NVAppConfig;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.iot.client.NVIOTClient;
import com.melsatra.iot.client.NVIOTClientFactory;
import com.melsatra.iot.client.exception.NVIOTClientException;
import com.melsatra.iot.client.exception.NVIOTServiceException;
import com.melsatra.iot.client.exception.NVIOTUserAuthFailedException;
import com.melsatra.iot.common.device.units.impl.FormaldehydeBody;
import com.melsatra.iot.common.device.units.impl.TVOCBody;
import com.melsatra.iot.common.model.NVRegion;
import com.melsatra.iot.common.model.device.DeviceUnits;
import com.melsatra.iot.common.model.device.UnitObj;
import com.melsatra.iot.products.handler.AirPollutionDetectorHandler;
import com.melsatra.manager.NVAppManager;
import com.melsatra.manager.NVIOTClientKeyManager;
import com.seldefen.eview.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AirQualityActivity extends NVBaseActivity {

    private static final String TAG = "AirQualityActivity";
    /**
     * Lets anonymous listeners and the inner tasks use this activity as their Context.
     */
    private Activity mainActivity = null;

    private TextView formaldehyde;

    private TextView tvoc;

    private ImageView onlineStatus;


    private ImageView foPointer;

    private ImageView tvocPointer;

    private View setting;

    private View refresh;

    private TextView refreshText;

    private int degree = 0;

    /**
     * Raw TVOC reading cut to 0–255; initAnimView divides it by 20 for the pointer and by 1000 for
     * the mg/m3 text.
     */
    private int tvocValue = 0;
    /**
     * Half of the raw formaldehyde reading; initAnimView uses it directly as the pointer value and
     * divides it by 50 for the ppm text.
     */
    private float foValue = 0;
    private NVDeviceNode node ;
    /**
     * deviceID
     */
    private String deviceID;

    private NVIOTClient iotClient;

    private AirPollutionDetectorHandler airPollutionHandler;

    /**
     * Newest lastSync seen across all fetches; constructValues only ever raises it, never lowers
     * it.
     */
    private long lastRefreshTime;
    
    private SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = this;
        node = NVAppManager.getInstance().getCurrentDeviceNode();
        // Without a current node there is nothing to show, so the screen closes before any view is
        // inflated.
        if (node == null) {
            finish();
            return;
        }
        deviceID = node.deviceID.toString();
        setContentView(R.layout.airquality_layout);
        initView();
        
        NVIOTClientFactory factory = NVIOTClientFactory.getInstance();
        // The factory is initialized with the stored user's name and pass hash before any client
        // is requested from it.
        NVIOTClientFactory.init(NVAppConfig.UCID, NVIOTClientKeyManager.getInstance(mainActivity,
                                                                                    NVRestFactory.getKeyManager().loadUserCredential().username,
                                                                                    NVRestFactory.getKeyManager().loadUserCredential().passhash));
        // The client is chosen by the region named in the node's serverAddr.
        iotClient = factory.getClient(NVRegion.fromName(node.serverAddr));
        
        // The gauges stay empty until this task's onPostExecute calls initAnimView.
        new GetDeviceUnitsTask().execute();
    }

    private void initView() {
        findViewById(R.id.navbar_back_button_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AirQualityActivity.this.finish();
            }
        });
        onlineStatus = (ImageView) findViewById(R.id.navbar_online_status_iv);

        TextView titleView = (TextView) findViewById(R.id.navbar_label_tv);
        titleView.setText(R.string.add_device_tvoc);

        formaldehyde = (TextView) findViewById(R.id.airquality_fo_percentage_tv);
        tvoc = (TextView) findViewById(R.id.airquality_tvoc_percentage_tv);

        foPointer = (ImageView) findViewById(R.id.airquality_fo_pointer);
        tvocPointer = (ImageView) findViewById(R.id.airquality_tvoc_pointer);

        setting = findViewById(R.id.airquality_setting);
        refresh = findViewById(R.id.airquality_refresh);
        refreshText = (TextView) findViewById(R.id.airquality_refresh_time_tv);
        // Shows the current time until a fetch replaces it with the newest sync time.
        refreshText.setText(formatter.format(new Date()));
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings open only when the static flag on MySmartDeviceSettingActivity is set;
                // otherwise an error dialog is shown.
                if (!MySmartDeviceSettingActivity.invokeFromMycameraList) {
                    NVBusinessUtilA.getErrorAlertDialogWithMessage(R.string.device_is_not_own, mainActivity).show();
                }
                else {
                    startActivity(new Intent(mainActivity, MySmartDeviceSettingActivity.class));
                }
            }
        });
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ForceRefreshDeviceDataTask().execute();
            }
        });
    }

    /**
     * Example: raw formaldehyde 60 gives foValue 30, so the pointer ends at 30*3-150 = -60 degrees
     * and the text reads 0.6ppm; tvocValue 200 gives a pointer value of 10 (end -120 degrees) and
     * the text 0.20mg/m3.
     */
    private void initAnimView() {
        foPointer.startAnimation(getAnimation(foValue));
        // Parsing the formatted string back to a float drops trailing zeros, so 0.60 shows as 0.6.
        formaldehyde.setText(Float.parseFloat((String.format("%.2f", foValue / 50))) + "ppm");
        tvocPointer.startAnimation(getAnimation(tvocValue / (float) 20));
        tvoc.setText(String.format("%.2f", tvocValue / (float) 1000) + "mg/m3");
    }

    /**
     * Takes the latest lastSync over all units, shows it, then reads the two readings through the
     * handler into tvocValue and foValue.
     */
    private void constructValues(DeviceUnits unit) {
        List<UnitObj> unitObjs = unit.getUnits();
        Long time = 0L;
        for (UnitObj obj : unitObjs) {
            time = obj.getLastSync();
            lastRefreshTime = lastRefreshTime > time ? lastRefreshTime : time;
        }
        refreshText.setText(formatter.format(new Date(lastRefreshTime)));
        Log.i(TAG, "lastTime: " + lastRefreshTime);
        // The handler must get the units before getFormaldehyde and getTVOC are read from it.
        airPollutionHandler.setUnits(unitObjs);
        FormaldehydeBody formaldehydeBody = airPollutionHandler.getFormaldehyde();
        TVOCBody tvocBody = airPollutionHandler.getTVOC();
        if (tvocBody != null) {
            // Only the low eight bits are kept, so tvocValue is always 0–255.
            tvocValue = tvocBody.value.intValue() & 0xFF;
        }
        else {
            tvocValue = 0;
        }
        if (formaldehydeBody != null) {
            // A zero reading leaves foValue at whatever it held before; only a missing body resets
            // it to zero.
            if (formaldehydeBody.value != 0) {
                Log.e(TAG, "resValue:" + formaldehydeBody.value);
                foValue = formaldehydeBody.value / (float) 2;
            }
        }
        else {
            foValue = 0;
        }
        Log.i(TAG, "tvoc: " + tvocValue + " fo:" + foValue);
    }

    private DeviceUnits getDeviceUnits() {
        // A new handler is made on every fetch, before the request; forceRefreshDeviceData uses
        // the one left by the previous fetch.
        airPollutionHandler = new AirPollutionDetectorHandler();
        DeviceUnits device = null;
        try {
            device = iotClient.getDevice(deviceID);
        }
        catch (NVIOTUserAuthFailedException e) {
            e.printStackTrace();
        }
        catch (NVIOTServiceException e) {
            e.printStackTrace();
        }
        catch (NVIOTClientException e) {
            e.printStackTrace();
        }
        // Null when any of the three client exceptions was caught and printed; both tasks report
        // it with a toast.
        return device;
    }

    private final class GetDeviceUnitsTask extends AsyncTask<Void, Void, DeviceUnits> {
        ProgressDialog progressDialog;

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(mainActivity);
            progressDialog.setMessage("Loading.");
            // Taps outside the dialog do not dismiss it while the fetch runs.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected DeviceUnits doInBackground(Void... params) {
            return getDeviceUnits();
        }

        @Override
        protected void onPostExecute(DeviceUnits result) {
            super.onPostExecute(result);
            if (result == null) {
                Toast.makeText(mainActivity, "Fail to get data", Toast.LENGTH_LONG).show();
                Log.e(TAG, "Fail to get data");
                // On failure both readings reset, so the gauges animate to their -150 degree
                // start.
                tvocValue = 0;
                foValue = 0;
            }
            else {
                constructValues(result);
            }
            progressDialog.dismiss();
            initAnimView();
        }
    }

    /**
     * Sends a unit update to the device, then fetches and redraws the readings like the first
     * load.
     */
    private final class ForceRefreshDeviceDataTask extends AsyncTask<Void, Void, DeviceUnits> {
        private ProgressDialog progressDialog;

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(mainActivity);
            progressDialog.setMessage("Loading.");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected DeviceUnits doInBackground(Void... params) {
            forceRefreshDeviceData();
            try {
                // Waits two seconds after sending the update before reading the units back.
                Thread.sleep(2000);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
            return getDeviceUnits();
        }

        @Override
        protected void onPostExecute(DeviceUnits result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // Unlike the first load, a failure here keeps the previous readings on the gauges.
            if (result == null) {
                Toast.makeText(mainActivity, "Fail to get data", Toast.LENGTH_LONG).show();
            }
            else {
                constructValues(result);
            }
            initAnimView();
            // The label shows the current time in either case, replacing the sync time set by
            // constructValues.
            refreshText.setText(formatter.format(new Date()));
        }
    };

    /**
     * Builds the unit list from the handler, logs each unit's tag and ID, and sends it to the
     * server; any exception is printed and swallowed, so the caller still re-reads afterwards.
     */
    public void forceRefreshDeviceData() {
        try {
            List<UnitObj> units = airPollutionHandler.actionGet(null);
            for (UnitObj obj : units) {
                Log.i(TAG, "utag: " + obj.getUnitTag() + " id: " + obj.getUnitID());
            }
            iotClient.updateDeviceUnits(deviceID, units);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rotates about the view's centre from -150 degrees to degree*3-150, so values 0 to 100 sweep
     * 300 degrees; for example 50 ends at 0 degrees.
     */
    private Animation getAnimation(float degree) {
        RotateAnimation rotation = new RotateAnimation(-150, degree * 3 - 150, Animation.RELATIVE_TO_SELF, 0.5f,
                                                   Animation.RELATIVE_TO_SELF, 0.5f);
        rotation.setDuration(500);//设置动画持续时间
        // Keeps the pointer at its end angle once the animation finishes.
        rotation.setFillAfter(true);
        return rotation;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // a screen closed in onCreate for want of a device has no views
        if (node != null) {
            tvocPointer.clearAnimation();
            formaldehyde.clearAnimation();
        }
    }
}
