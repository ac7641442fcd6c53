/*
 * Shows the readings of one weather-station device on an Android screen and lets the user ask the
 * device to refresh them. onCreate takes the current device node, builds an IoT client for the
 * node's region and starts GetDeviceInfoTask. That task fetches the device units off the main
 * thread, passes them to a WeatherStationHandler and writes scaled values into text views and two
 * read-only seek bars. The refresh button runs UpdateDeviceInfoTask, which sends the handler's get
 * action, waits, then starts GetDeviceInfoTask again. The field wh is shared: each fetch creates
 * it, and the next refresh reads it.
 */
package com.melsatra;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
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
import com.melsatra.iot.common.device.units.impl.AtmBody;
import com.melsatra.iot.common.device.units.impl.CO2Body;
import com.melsatra.iot.common.device.units.impl.HumidityBody;
import com.melsatra.iot.common.device.units.impl.PM25Body;
import com.melsatra.iot.common.device.units.impl.TemperatureBody;
import com.melsatra.iot.common.model.NVRegion;
import com.melsatra.iot.common.model.device.DeviceUnits;
import com.melsatra.iot.common.model.device.UnitObj;
import com.melsatra.iot.products.handler.WeatherStationHandler;
import com.melsatra.manager.NVAppManager;
import com.melsatra.manager.NVIOTClientKeyManager;
import com.seldefen.eview.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class WeatherStationActivity extends NVBaseActivity {
    private static final String TAG = "WeatherStationActivity";
    private ImageView weatherImage, onlineStatus;
    private TextView co2Text, pm25Text, atmoText, humiText, timeText, weatherText, tempText;
    private SeekBar pm25Bar, co2Bar;
    /**
     * Set in onCreate and used as the Context for dialogs, toasts and intents inside the anonymous
     * listeners and inner tasks.
     */
    private WeatherStationActivity mainActivity = null;
    private View setting, refresh;
    /**
     * Month comes first and the clock is 24-hour; it is only used from initViews and
     * onPostExecute, both on the main thread.
     */
    private SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
    /**
     * Running maximum of unit sync times, passed to Date as milliseconds; it is never reset, so
     * the shown time cannot move backwards across refreshes.
     */
    private long lastRefreshTime = 0;
    private NVIOTClient iotClient;
    private WeatherStationHandler wh;
    private String deviceID;
    private NVDeviceNode node;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = this;
        // With no current device node there is nothing to show, so the activity closes before any
        // layout or client setup, and the return keeps node from being dereferenced.
        node = NVAppManager.getInstance().getCurrentDeviceNode();
        if(node == null) {
            finish();
            return;
        }
        deviceID = node.deviceID.toString();
        setContentView(R.layout.weatherstation_layout);
        initViews();
        NVIOTClientFactory factory = NVIOTClientFactory.getInstance();
        // The factory is initialised with the app UCID and a key manager built from the stored
        // user credential before getClient is called; loadUserCredential is called twice, once for
        // the username and once for the passhash.
        NVIOTClientFactory.init(NVAppConfig.UCID, NVIOTClientKeyManager.getInstance(mainActivity, NVRestFactory.getKeyManager().loadUserCredential().username, NVRestFactory.getKeyManager().loadUserCredential().passhash));
        iotClient = factory.getClient(NVRegion.fromName(node.serverAddr));
        new GetDeviceInfoTask().execute();
    }

    private void initViews() {
        onlineStatus = (ImageView) findViewById(R.id.navbar_online_status_iv);
        ((TextView)findViewById(R.id.navbar_label_tv)).setText(R.string.add_device_weather);
        atmoText = (TextView)findViewById(R.id.weather_atm_tv);
        co2Text = (TextView)findViewById(R.id.weather_co2_tv);
        humiText = (TextView)findViewById(R.id.weather_humi_tv);
        pm25Text = (TextView)findViewById(R.id.weather_pm25_tv);
        tempText = (TextView)findViewById(R.id.weather_temp_tv);
        timeText = (TextView)findViewById(R.id.weather_time_tv);

        // Shows the current time until the first successful fetch replaces it with the latest sync
        // time.
        timeText.setText(formatter.format(new Date()));

        weatherText = (TextView)findViewById(R.id.weather_weather_tv);
        weatherImage = (ImageView) findViewById(R.id.weather_weather_iv);
        refresh = findViewById(R.id.weather_refresh);
        refresh.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                new UpdateDeviceInfoTask().execute();
            }
        });
        setting = findViewById(R.id.weather_setting);
        setting.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Settings open only when the static flag on MySmartDeviceSettingActivity is set;
                // otherwise an error dialog with the device_is_not_own message appears.
                if (!MySmartDeviceSettingActivity.invokeFromMycameraList) {
                    NVBusinessUtilA.getErrorAlertDialogWithMessage(R.string.device_is_not_own, mainActivity).show();
                } else {
                    mainActivity.startActivity(new Intent(mainActivity,MySmartDeviceSettingActivity.class));
                }
            }
        });

        findViewById(R.id.navbar_back_button_iv).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WeatherStationActivity.this.finish();
            }
        });
        
        
        pm25Bar = (SeekBar)findViewById(R.id.weather_pm25_sb);
        // The bar is disabled so the user cannot drag it, and it only displays values; after a
        // fetch its progress is pm25 minus 15, for example 115 shows as 100.
        pm25Bar.setMax(485);
        pm25Bar.setEnabled(false);
        
        co2Bar = (SeekBar)findViewById(R.id.weather_co2_sb);
        // The CO2 bar takes the raw co2 value directly, unlike the text, which is scaled.
        co2Bar.setMax(3000);
        co2Bar.setEnabled(false);
   
    }

    /**
     * Runs on the worker thread from GetDeviceInfoTask. It first replaces wh with a fresh handler,
     * then asks the client for the device. Any of the three client exceptions is printed and leads
     * to null, which onPostExecute reports with a toast.
     */
    private DeviceUnits getDeviceUnits(){
        wh = new WeatherStationHandler();
        DeviceUnits device = null;
        try {
            device =  iotClient.getDevice(deviceID);
        } catch (NVIOTUserAuthFailedException e) {
            e.printStackTrace();
        } catch (NVIOTServiceException e) {
            e.printStackTrace();
        } catch (NVIOTClientException e) {
            e.printStackTrace();
        }
        return device;
    }
    
    /**
     * Sends the result of wh.actionGet(null) as the unit update for this device, so it relies on
     * wh from an earlier getDeviceUnits. Any exception is printed and swallowed, so the calling
     * task still goes on to refetch.
     */
    private void updateServiceUnits(){
        try {
            iotClient.updateDeviceUnits(deviceID, wh.actionGet(null));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final class GetDeviceInfoTask extends AsyncTask<Void, Void, DeviceUnits>{
        ProgressDialog pd;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Touching outside the dialog does not close it; onPostExecute dismisses it on both
            // the null and the non-null path.
            pd = new ProgressDialog(mainActivity);
            pd.setMessage(getString(R.string.pd_message_loading_str));
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }
        @Override
        protected DeviceUnits doInBackground(Void... params) {
            return getDeviceUnits();
        }

        @Override
        protected void onPostExecute(DeviceUnits result) {
            super.onPostExecute(result);
            if(result == null){
                Toast.makeText(mainActivity, "Fail to get data", Toast.LENGTH_LONG).show();
                Log.e(TAG, "Fail to get data");
            }
            else 
                if(result.getUnits() != null){
                    List<UnitObj> units = result.getUnits();
                    wh.setUnits(units);
                    // Keeps the latest getLastSync across the units, also compared with the
                    // earlier value: syncs 1000, 3000 and 2000 give 3000.
                    for(UnitObj unit: units){
                        Long time = unit.getLastSync();
                        lastRefreshTime = lastRefreshTime > time ? lastRefreshTime : time;
                    }
                    timeText.setText(formatter.format(new Date(lastRefreshTime)));
                    Log.i(TAG, "lastTime: " + lastRefreshTime);
                
                    CO2Body co2 = wh.getCO2();
                    PM25Body pm25 = wh.getPM25();
                    TemperatureBody tempBody = wh.getTemperature();
                    HumidityBody humiBody = wh.getHumidity();
                    AtmBody atmBody = wh.getAtm();
                
                    Log.i(TAG, "co2: " + (co2 == null ? "null" : co2.co2) + 
                            " pm25: " + (pm25 == null ? "null" : pm25.pm25) + 
                            " temp: " + (tempBody == null ? "null" : tempBody.temperature) + 
                            " humi: " + (humiBody == null ? "null" : humiBody.humidity) +
                            " atm: " + (atmBody == null ? "null" : atmBody.atm) );
                    // A missing body sets the bar to 0.
                    pm25Bar.setProgress(pm25 == null ? 0 : pm25.pm25 - 15);
                    co2Bar.setProgress(co2 == null ? 0 : co2.co2);
                
                    // Integer arithmetic truncates: raw 600 gives 1000, and raw 700 gives 3500 / 3
                    // = 1166.
                    co2Text.setText((co2 == null ? null : co2.co2 * 5 / 3) + "");
                    pm25Text.setText((pm25 == null ? null : pm25.pm25) + "");
                    String temp = "";
                    if(tempBody != null){
                        // The raw value is divided by ten. Results above 128 have 129 subtracted,
                        // and the rest have 1 subtracted: raw 1305 gives 130.5, then 1.5; raw 250
                        // gives 25.0, then 24.0; exactly 128.0 takes the minus-one branch and
                        // gives 127.0. With no body the text stays empty.
                        float tempNor = tempBody.temperature / 10.0f;
                        if(tempNor > 128){
                            tempNor = tempNor - 128 - 1;
                        } else {
                            tempNor -= 1;
                        }
                        temp = String.format("%.1f", tempNor);
                    }
                    tempText.setText(temp);
                    // Raw humidity divided by ten plus 4, shown with one decimal and a percent
                    // sign: 553 gives 59.3%.
                    humiText.setText((humiBody == null ? null : String.format("%.1f", humiBody.humidity/10.0f + 4) + "%") + "");
                
                    // Raw value divided by ten with one decimal: 10132 gives 1013.2.
                    atmoText.setText((atmBody == null ? null : String.format("%.1f", atmBody.atm / 10.0f)) + "");
                            
                }
            pd.dismiss();
        }
        
    }
    
    private final class UpdateDeviceInfoTask extends AsyncTask<Void, Void, Void>{
        ProgressDialog pd;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(mainActivity);
            pd.setMessage(getString(R.string.pd_message_loading_str));
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }
        @Override
        protected Void doInBackground(Void... params) {
            updateServiceUnits();
            // Fixed 1500 ms pause on the worker thread between sending the update and fetching
            // again.
            SystemClock.sleep(1500);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            pd.dismiss();
            // The refetch starts only after this task's dialog is dismissed, so the two loading
            // dialogs never overlap.
            new GetDeviceInfoTask().execute();
        }
        
    }



}
