/*
 * Drives the control screen for one smart switch: it reads the device's units through the IoT
 * client on background AsyncTasks, shows the on/off state, a one-shot delay timer (stimer0) and
 * two weekly timers (rtimer0, rtimer1), and writes changes back with updateDeviceUnits under the
 * unit keys "10:0", "12:0", "11:0" and "11:1". onCreate resolves the current device node, builds
 * the views, initialises the client factory and starts GetSwitchInfosTask, whose result is loaded
 * into the SwitchHandler sh that every later write edits. A switch toggle is shown at once, sent
 * by SetSwitchTask, then checked by a GetSwitchTask posted 4 s later. The delay timer is counted
 * down locally by countDownHandler and kept in DelayTimeDao so it can be restored. Weekly timers
 * are edited in SettingSwitchTimerActivity and come back through onActivityResult, which rebuilds
 * triggerParams, shifts them by time zone and sends them.
 */
package com.melsatra;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.android.common.NVUtils;
import com.melsatra.application.NVAppConfig;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.db.DelayTimeDao;
import com.melsatra.db.DelayUnit;
import com.melsatra.iot.client.NVIOTClient;
import com.melsatra.iot.client.NVIOTClientFactory;
import com.melsatra.iot.client.exception.NVIOTClientException;
import com.melsatra.iot.client.exception.NVIOTServiceException;
import com.melsatra.iot.client.exception.NVIOTUserAuthFailedException;
import com.melsatra.iot.common.device.units.DeviceMessageBody;
import com.melsatra.iot.common.device.units.DeviceMessageUnit;
import com.melsatra.iot.common.device.units.impl.RTimerBody;
import com.melsatra.iot.common.device.units.impl.STimerBody;
import com.melsatra.iot.common.device.units.impl.SwitchBody;
import com.melsatra.iot.common.model.NVRegion;
import com.melsatra.iot.common.model.device.DeviceUnits;
import com.melsatra.iot.common.model.device.UnitObj;
import com.melsatra.iot.products.handler.SwitchHandler;
import com.melsatra.manager.NVAppManager;
import com.melsatra.manager.NVIOTClientKeyManager;
import com.melsatra.misc.SwitchTimerObj;
import com.melsatra.widget.SwitchButton;
import com.seldefen.eview.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SmartSwitchActivity extends NVBaseActivity{
    private static final String TAG = SmartSwitchActivity.class.getSimpleName();
    /**
     * What code for delayGetHandler: re-reads the switch after a write.
     */
    private static final int MSG_DELAY_GET_SWITCH = 20;
    /**
     * What code for countDownHandler: fires when the local delay countdown ends.
     */
    private static final int MSG_COUNT_DOWN = 10;
    /**
     * All device times here are in 10-second units (MINIMUM_UNIT_IN_SECOND), so one day is 86400 /
     * 10 = 8640 units.
     */
    private static final int DAY_TIME = 8640;
    /**
     * Seconds per time unit; units become milliseconds by multiplying by 10 × 1000.
     */
    private static final int MINIMUM_UNIT_IN_SECOND = 10;
    /**
     * One week, 7 × 8640 units; weekly triggers are kept in the range 0 to this value.
     */
    private static final int WEEK_TIME = 60480;
    /**
     * 3600 s / 10 = 360 units per hour.
     */
    private static final int HOUR_TIME = 360;
    /**
     * 60 s / 10 = 6 units per minute.
     */
    private static final int MINUTE_TIME = 6;
    
    /**
     * Activity reference used as the Context for dialogs, toasts, intents and DAOs inside the
     * anonymous listeners and tasks.
     */
    private Activity mainActivity = null;
    
    private NVIOTClientFactory clientFactory;
    /**
     * Device chosen before this screen opened; its serverAddr picks the client region and its
     * deviceID keys every request.
     */
    private NVDeviceNode node;
    private String deviceID;
    /**
     * Parses the device's units and builds update messages; created lazily by getDeviceUnits or
     * forceRefreshSwitch, so the write methods expect a read to have run first.
     */
    private SwitchHandler sh;
    
    /**
     * Flipped right away on a click, before the device confirms, and overwritten by each accepted
     * read.
     */
    private boolean isSwitchOn = false;
    /**
     * Power state the delay timer will apply; set by the dialog's radio group, by a device read,
     * and sent by SetSTimer0Task.
     */
    private boolean isSTimerPowerOn = false;
    /**
     * Power state for whichever weekly timer is being sent; set only by
     * setRtimerView(SwitchTimerObj) and read by SetRTimerTask in the background.
     */
    private boolean isRTimerPowerOn = false;
    /**
     * Local-time weekly triggers, one per chosen day, rebuilt by setRtimerView(SwitchTimerObj) and
     * handed to SetRTimerTask from onActivityResult.
     */
    private List<Integer> triggerParams = new ArrayList<Integer>();
    /**
     * Delay length in 10-second units; 0 means no delay and, when sent, cancels it.
     */
    private int countDownTime = 0;
    
    private GetSwitchInfosTask getSwitchInfosTask = null;
    /**
     * The single read scheduled after a toggle; cancelled whenever a new toggle or read starts so
     * only one is in flight.
     */
    private GetSwitchTask getSwitchTask = null;
    
    /**
     * Milliseconds of the last switch click and of the last scheduled read start; GetSwitchTask
     * compares them to drop reads too close to a click.
     */
    private Long lastClickTime = 0L;
    private Long lastGetTime = 0L;
    
    /**
     * Length handed to the last setStimerView call; countDownHandler uses it to tell an expired
     * delay from a cancelled one (0).
     */
    private int remainingDelay = 0;
    
    private View setting;
    private View refresh;
    private View item1;
    private View item2;
    private View item3;
    private ImageView switchButton;
    private ImageView onlineStatus;
    private SwitchButton sb1;
    private SwitchButton sb2;
    private SwitchButton sb3;
    private TextView delayHour;
    private TextView delayMin;
    private TextView delayPower;
    private ImageView delayImage;
    private TextView time1;
    private TextView time2;
    private TextView weekDay1;
    private TextView weekDay2;
    private ImageView timer1Image;
    private ImageView timer2Image;
    private TextView timer1Power;
    private TextView timer2Power;
    
    /**
     * Current settings of the first and second weekly timers, passed to the editor so it opens
     * with the shown values.
     */
    private SwitchTimerObj obj1 = new SwitchTimerObj();
    private SwitchTimerObj obj2 = new SwitchTimerObj();
    /**
     * Which weekly timer is being edited (true = rtimer0); read in onActivityResult and captured
     * by each SetRTimerTask when it is built.
     */
    private boolean isRtimer0Item;
    /**
     * Local clock minus device server clock in ms, measured once per screen and passed to the
     * timer editor.
     */
    private long offsetTime = 0l;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mainActivity = this;
        
        setContentView(R.layout.smartswitch_layout);
        node = NVAppManager.getInstance().getCurrentDeviceNode();
        // With no current device there is nothing to control, so the screen closes before any view
        // or client is set up.
        if (node == null) {
            finish();
            return;
        }
        deviceID = node.deviceID.toString();
        
        initViews();
        
        clientFactory = NVIOTClientFactory.getInstance();
        NVIOTClientFactory.init(NVAppConfig.UCID,
                NVIOTClientKeyManager.getInstance(mainActivity, NVRestFactory.getKeyManager().loadUserCredential().username, NVRestFactory.getKeyManager().loadUserCredential().passhash));
        
        // false skips the forced device refresh and only reads the stored units.
        new GetSwitchInfosTask().execute(false);
    }
    
    /**
     * Finds all views and wires their listeners; the switch rows open editors, while the small
     * toggles only turn timers off or forward to their row.
     */
    private void initViews() {
        findViewById(R.id.navbar_back_button_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        onlineStatus = (ImageView) findViewById(R.id.navbar_online_status_iv);
        ((TextView) findViewById(R.id.navbar_label_tv)).setText(R.string.add_device_switch);
        
        setting = findViewById(R.id.airquality_setting);
        refresh = findViewById(R.id.airquality_refresh);
        
        switchButton = (ImageView) findViewById(R.id.switch_button_iv);
        switchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The new state is shown before the device answers; the delayed read started by
                // SetSwitchTask corrects it if the write did not take.
                isSwitchOn = !isSwitchOn;
                lastClickTime = new Date().getTime();
                new SetSwitchTask().execute(isSwitchOn);
                
                // Drops a read still pending from an earlier toggle and cancels one already
                // running, so an older state cannot overwrite the image just set; SetSwitchTask
                // posts a fresh read when it ends.
                delayGetHandler.removeMessages(MSG_DELAY_GET_SWITCH);
                
                if (getSwitchTask != null) {
                    getSwitchTask.cancel(true);
                    getSwitchTask = null;
                }
             
                toggleSwitchButtonImage();
                
            }
        });
        
        setting.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                // Settings open only when the static flag on MySmartDeviceSettingActivity is set;
                // otherwise an error dialog is shown.
                if (!MySmartDeviceSettingActivity.invokeFromMycameraList) {
                    NVBusinessUtilA.getErrorAlertDialogWithMessage(R.string.device_is_not_own, mainActivity).show();
                }
                else {
                    startActivity(new Intent(mainActivity,MySmartDeviceSettingActivity.class));
                }
                
            }
        });
        
        refresh.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // true makes the task ask the device to report first and then wait 1.5 s before
                // reading.
                new GetSwitchInfosTask().execute(true);
                
            }
        });
        
        item1 = findViewById(R.id.switch_item1);
        item1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the delay dialog; the radio listener keeps isSTimerPowerOn in step while
                // the dialog is open, and OK computes the delay and sends it.
                AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                LayoutInflater li = LayoutInflater.from(mainActivity);
                View view = li.inflate(R.layout.modify_stimer_content, null);
                
                final RadioGroup rg = (RadioGroup) view.findViewById(R.id.stimer_powerstate_rg);
                rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        String msg = " ";
                        if(checkedId == R.id.poweroff_rb){
                            msg = "poweroff checked";
                            isSTimerPowerOn = false;
                        }else if(checkedId == R.id.poweron_rb){
                            msg = "poweron checked";
                            isSTimerPowerOn = true;
                        }
                        Log.e(TAG, "result: " + msg);
                    }
                    
                });
                
                final EditText hourText = (EditText) view.findViewById(R.id.stimer_hour_et);
                final EditText minText = (EditText) view.findViewById(R.id.stimer_min_et);
                
                builder.setView(view)
                .setPositiveButton(R.string.ok_str,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Blank or non-numeric fields count as 0. Hour "1", minute "30"
                                // gives 1 × 360 + 30 × 6 = 540 units, 90 minutes; both blank gives
                                // 0, which a successful SetSTimer0Task treats as a cancel and
                                // clears the stored delay.
                                String hour = hourText.getText().toString().trim();
                                int h = 0;
                                try {
                                    h = Integer.parseInt(hour);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                String minute = minText.getText().toString().trim();
                                int m = 0;
                                try {
                                    m = Integer.parseInt(minute);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                
                                Log.e(TAG, "hour: " + hour + " minute: " + minute);
                                countDownTime = h * HOUR_TIME + m * MINUTE_TIME;
                                
                                // The checked button is read again at confirm time; with none
                                // checked, isSTimerPowerOn keeps its earlier value.
                                int checkedId = rg.getCheckedRadioButtonId();
                                String msg = "";
                                if (checkedId == R.id.poweroff_rb) {
                                    msg = "poweroff checked";
                                    isSTimerPowerOn = false;
                                }
                                else if (checkedId == R.id.poweron_rb) {
                                    msg = "poweron checked";
                                    isSTimerPowerOn = true;
                                }
                                
                                Log.e(TAG, "result: " + msg);
                                new SetSTimer0Task().execute();
                            
                            }
                        })
                .setNegativeButton(R.string.cancel_str,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Cancelling leaves the delay toggle off and disabled.
                                setSB1Checked(false);
                            }
                        }).create().show();
            }
        });
        
        item2 = findViewById(R.id.switch_item2);
        item2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Marks the first weekly timer as the one being edited; the editor's result
                // arrives in onActivityResult under request code 21.
                isRtimer0Item = true; 
                Intent intent = new Intent(mainActivity,SettingSwitchTimerActivity.class);
                intent.putExtra(SettingSwitchTimerActivity.SWITCH_DATA, obj1);
                intent.putExtra(SettingSwitchTimerActivity.SWITCH_TIME_OFFSET, offsetTime);
                startActivityForResult(intent, 21);
                
                Log.i(TAG, "item2 click ");
            }
            
        });
        item3 = findViewById(R.id.switch_item3);
        item3.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Same editor for the second weekly timer, with obj2 and the same request code 21;
                // isRtimer0Item alone tells the two apart on return.
                isRtimer0Item = false;
                Intent intent = new Intent(mainActivity,SettingSwitchTimerActivity.class);
                intent.putExtra(SettingSwitchTimerActivity.SWITCH_DATA, obj2);
                intent.putExtra(SettingSwitchTimerActivity.SWITCH_TIME_OFFSET, offsetTime);
                startActivityForResult(intent, 21);
                Log.i(TAG, "item3 click ");
            }
            
        });
        
        sb1 = (SwitchButton)findViewById(R.id.switch_item1_sb);
        
        delayHour = (TextView)findViewById(R.id.switch_delay_hour_tv);
        delayMin = (TextView)findViewById(R.id.switch_delay_min_tv);
        delayPower = (TextView)findViewById(R.id.switch_delay_power_tv);
        delayImage = (ImageView)findViewById(R.id.switch_delay_image);
        
        time1 = (TextView)findViewById(R.id.switch_timer1_time_tv);
        weekDay1 = (TextView)findViewById(R.id.switch_timer1_weekday_tv);
        
        timer1Image = (ImageView)findViewById(R.id.switch_timer1_image);
        sb2 = (SwitchButton)findViewById(R.id.switch_item2_sb);
        timer1Power = (TextView)findViewById(R.id.switch_timer1_power_tv);
        
        timer2Image = (ImageView)findViewById(R.id.switch_timer2_image);
        sb3 = (SwitchButton)findViewById(R.id.switch_item3_sb);
        time2 = (TextView)findViewById(R.id.switch_timer2_time_tv);
        weekDay2 = (TextView)findViewById(R.id.switch_timer2_weekday_tv);
        timer2Power =  (TextView)findViewById(R.id.switch_timer2_power_tv);
        
        sb1.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // A toggle turned on opens the delay dialog; one turned off while a delay is set
                // sends 0 to cancel it on the device.
                Log.i(TAG, "sb1 is clicked is checked "+sb1.isChecked());
                if (sb1.isChecked()) {
                    item1.performClick();
                }else{
                    if (countDownTime > 0) {
                        countDownTime = 0;
                        new SetSTimer0Task().execute();
                    }
                }
                
                // Also sets enabled to match checked, so an unchecked toggle is disabled.
                setSB1Checked(sb1.isChecked());
            }
        });
        
        sb2.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Log.i(TAG, "sb2 is clicked is checked "+sb2.isChecked());
                // Turning the timer off sends seven zeros; SetRTimerTask drops every value that is
                // not positive, so an empty trigger list is written for rtimer0.
                if (!sb2.isChecked()) {
       
                    List<Integer> params = new ArrayList<Integer>();
                    for (int i = 0; i < 7; i++) {
                        params.add(0);
                    }
                    // Must be set before the task is made, which keeps it for setRtimer on the
                    // background thread.
                    isRtimer0Item = true;
                    new SetRTimerTask().execute(params);
                }else{
                    item2.performClick();
                }
                
                setSB2Checked(sb2.isChecked());
            }
        });
        
        sb3.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Log.i(TAG, "sb3 is clicked is checked "+sb3.isChecked());
                if (!sb3.isChecked()) {
                    
                    List<Integer> params = new ArrayList<Integer>();
                    for (int i = 0; i < 7; i++) {
                        params.add(0);
                    }
                    // Same as the first timer's toggle, but selecting rtimer1 before the task is
                    // built.
                    isRtimer0Item = false;
                    new SetRTimerTask().execute(params);
                }else{
                    item3.performClick();
                }
                
                setSB3Checked(sb3.isChecked());
            }
        });
    }
    
    /**
     * Created on the UI thread, so its messages run there and may touch views.
     */
    private Handler delayGetHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            
            if (msg.what == MSG_DELAY_GET_SWITCH) {
                executeGetSwitchTask();
            }
        }
    };
    
    /**
     * Cancels any read in flight and stamps lastGetTime before starting the new one, so
     * GetSwitchTask can compare it with lastClickTime.
     */
    private void executeGetSwitchTask() {
        
        if (getSwitchTask != null) {
            getSwitchTask.cancel(true);
            getSwitchTask = null;
        }
        
        lastGetTime = new Date().getTime();
        getSwitchTask = new GetSwitchTask();
        getSwitchTask.execute();
    }
    
    private void toggleSwitchButtonImage() {
        switchButton.setImageResource(isSwitchOn?R.drawable.switch_on_button_bg:R.drawable.switch_off_button_bg);
    }

    /**
     * Sends one switch state; the button is disabled during the write so clicks cannot overlap.
     */
    private final class SetSwitchTask extends AsyncTask<Boolean, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Toast.makeText(mainActivity, R.string.msg_loading, Toast.LENGTH_LONG).show();
            switchButton.setEnabled(false);
            // setAlpha(int) takes 0–255; 160 dims the button while the write runs and 255 restores
            // it.
            switchButton.setAlpha(160);
        }

        @Override
        protected Void doInBackground(Boolean... params) {
            Log.e(TAG, "set switch " + params[0] + " deviceID: " + node.deviceID.toString());
            setSwitch(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            switchButton.setEnabled(true);
            switchButton.setAlpha(255);
            
            // The read is scheduled whether or not the write succeeded, since setSwitch only logs
            // failures; posted 4000 ms after an uninterrupted click it passes GetSwitchTask's 3000
            // ms check.
            delayGetHandler.sendEmptyMessageDelayed(MSG_DELAY_GET_SWITCH, 4000);
        }
    }
    
    /**
     * Sends the delay timer; the view and local countdown start in onPreExecute, before the device
     * answers. Results 1 to 4 come from setStimer0, and only 1 updates the stored delay.
     */
    private final class SetSTimer0Task extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setStimerView(isSTimerPowerOn, countDownTime);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            Log.e(TAG, "set switch " + countDownTime + " deviceID: " + node.deviceID.toString());
           return setStimer0(countDownTime, isSTimerPowerOn);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            Log.e(TAG, "setstimer0 rt: " + result);
            if (result == 1) {
                DelayTimeDao dao = new DelayTimeDao(mainActivity,node.deviceID.toString());
                DelayUnit unit = new DelayUnit();
                
                // Stores the start time and length in minutes so GetSwitchInfosTask can rebuild
                // the remaining time later; 540 units become 90 minutes.
                if (countDownTime > 0) {
                    // countDownTime is in 10-second units, so one minute is MINUTE_TIME units
                    unit.delayMinute = countDownTime/MINUTE_TIME;
                    unit.deviceID = node.deviceID.toString();
                    unit.initTime = new Date().getTime();
                    unit.isOn = isSTimerPowerOn;
                    
                    dao.createItem(unit);
                }else{
                    dao.deleteIDHistory();
                }
            }else{
                Toast.makeText(mainActivity, "failed to set timer", Toast.LENGTH_LONG).show();
            }
        }
    }
    
    private final class SetRTimerTask extends AsyncTask<List<Integer>, Void, Integer> {
        /**
         * Filled in doInBackground with shifted triggers; rtimer0 is fixed when the task is
         * constructed on the UI thread.
         */
        List<Integer> triggers = new ArrayList<Integer>();
        final boolean rtimer0 = isRtimer0Item;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(List<Integer>... params) {
            Log.e(TAG, "set switch " + params[0] + " deviceID: " + node.deviceID);
            
            for (int trigger : params[0]) {
                // Only positive triggers are sent, so the seven zeros from an off toggle become an
                // empty list.
                if (trigger > 0) {
                    // Adds DAY_TIME and subtracts the time zone in hours. With
                    // getTimeZoneOffset() = 8: 8 × 360 − 8640 = −5760, so Monday 09:00 (3240) is sent
                    // as 9000. setRtimerView(RTimerBody, boolean) applies the reverse shift.
                    trigger -= (NVUtils.getTimeZoneOffset()*HOUR_TIME - DAY_TIME);
                    // Wraps the shifted value back into the week. Sunday 23:00 local is 6 × 8640 +
                    // 23 × 360 = 60120; with offset 8 it becomes 65880, above 60480, so 5400 is
                    // sent.
                    if(trigger < 0){
                        trigger += WEEK_TIME;
                    }
                    if(trigger > WEEK_TIME){
                        trigger -= WEEK_TIME;
                    }
                    triggers.add(trigger);
                }
            }
            
            for (int m : triggers) {
                Log.i(TAG, "trgger before send: " + m);
            }
            
            // isRTimerPowerOn is read here, on the background thread, as last set by
            // setRtimerView.
            return setRtimer(triggers, isRTimerPowerOn, rtimer0);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            Log.e(TAG, "setrtimer rt: " + result);
            
            if (result != 1) {
                Toast.makeText(mainActivity, "failed to set timer", Toast.LENGTH_LONG).show();
            }
        }
    }
    
    /**
     * Full read for the screen: an optional forced refresh, a one-time clock-offset check, the
     * device read, then every view is updated from the result.
     */
    private final class GetSwitchInfosTask extends AsyncTask<Boolean, Void, DeviceUnits> {
        
        ProgressDialog pd = null;
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            
            // Dialog blocks touches outside it until onPostExecute dismisses it, whether or not
            // the read worked.
            pd = new ProgressDialog(mainActivity);
            pd.setMessage(getString(R.string.pd_message_loading_str));
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            
            Log.i(TAG, "execute get switch");
        }

        @Override
        protected DeviceUnits doInBackground(Boolean... params) {
            if (params[0]) {
                forceRefreshSwitch();
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            
            // The server time is asked for only on the first run per screen; when it fails,
            // offsetTime stays 0.
            if (!hasExecuted) {
                hasExecuted = true;
                Long sTime = getSwitchTime();
                if (sTime != null) {
                    // Local 1 000 000 ms against a server time of 999 000 ms gives an offset of
                    // 1000 ms.
                    offsetTime = System.currentTimeMillis() - sTime;
                }
                Log.i(TAG, "sTime: "+sTime+" localTime: "+System.currentTimeMillis()+" offsetTime: "+ offsetTime);
            }
            
            return getDeviceUnits();
        }
        
        @Override
        protected void onPostExecute(DeviceUnits result) {
            pd.dismiss();
            super.onPostExecute(result);
            if (result == null) {
                Toast.makeText(mainActivity, "Fail to get data", Toast.LENGTH_LONG).show();
                Log.e(TAG, "Fail to get data");
            }else{
                List<UnitObj> unitObjs = result.getUnits();
                if(result.isOnline()){
                    onlineStatus.setImageResource(R.drawable.smart_device_light_on);
                }
                if (unitObjs != null) {
                    // Loading the units into sh lets the later write methods edit the device's
                    // current bodies instead of fresh ones.
                    sh.setUnits(unitObjs);
                    SwitchBody sb = sh.getSwitch();
                    isSwitchOn = sb.on;
                    toggleSwitchButtonImage();
                    Log.e(TAG, isSwitchOn?"It is on":"It is off");
  
                    STimerBody stimer0 = sh.getStimer0();
                    RTimerBody rtimer0 = sh.getRtimer0();
                    RTimerBody rtimer1 = sh.getRtimer1();
                    
                    // A missing weekly timer unchecks and disables its toggle; a present one is
                    // converted back to local time and shown.
                    if (rtimer0 != null) {
                        setRtimerView(rtimer0,true);
                        for (Integer trigger : rtimer0.triggers) {
                            Log.i(TAG, "rtimer0: "+ trigger);
                        }
                    }else{
                        setSB2Checked(false);
                    }
                    
                    if (rtimer1 != null) {
                        setRtimerView(rtimer1,false);
                        for (Integer trigger : rtimer1.triggers) {
                            Log.i(TAG, "rtimer1: "+ trigger);
                        }
                    }else{
                        setSB3Checked(false);
                    }
                    if (stimer0 != null) {
                        DeviceMessageUnit actionUnit = stimer0.actionUnit;
                        DeviceMessageBody body = actionUnit.body;
                        // The delay's action body is cast to SwitchBody; its power flag is only
                        // logged, while the shown state comes from the stored DelayUnit below.
                        boolean isSPowerOn = ((SwitchBody) body).on;
                        
                        Log.e(TAG,"isSPowerOn: "+ isSPowerOn);
                        
                        // countDownTime takes the device's trigger, but the shown remaining time
                        // is worked out from the locally stored start time.
                        countDownTime = stimer0.trigger;
                        Log.e(TAG, "delay: "+ stimer0.trigger);
                        
                        DelayTimeDao dao = new DelayTimeDao(mainActivity,node.deviceID.toString());
                        DelayUnit unit = dao.retrieveUnit();
                        if (unit != null) {
                            boolean isAlive = false;
                            // Start time T with delayMinute 90 expires at T + 90 × 60 × 1000 = T +
                            // 5 400 000 ms; past that nothing is restored.
                            if (unit.initTime + unit.delayMinute*60*1000 > new Date().getTime()) {
                                isAlive = true;
                            }
                            if (isAlive) {
                                // the time left, in 10-second units
                                setStimerView(unit.isOn, (int) ((unit.initTime + unit.delayMinute*60*1000 - new Date().getTime())
                                        / (MINIMUM_UNIT_IN_SECOND * 1000)));
                            }
                        }
                    }else{
                        setSB1Checked(false);
                    }
                }
            }
        }
    }
    
    /**
     * Light read after a toggle that updates only the switch image, not the timers.
     */
    private final class GetSwitchTask extends AsyncTask<Void, Void, DeviceUnits> {
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.i(TAG, "execute get switch");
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
            }else{
                // A read started within 3 s of the last click is ignored; with the 4 s delay from
                // SetSwitchTask it is accepted, while a read started 1 s after a click is dropped
                // so it cannot undo the shown state.
                if (lastGetTime > (lastClickTime + 3000)) {
                    List<UnitObj> unitObjs = result.getUnits();
                    if (unitObjs != null) {
                        sh.setUnits(unitObjs);
                        SwitchBody sb = sh.getSwitch();
                        isSwitchOn = sb.on;
                        toggleSwitchButtonImage();
                        Log.e(TAG, isSwitchOn?"It is on":"It is off");
                    }
                }
            }
        }
    }
    
    /**
     * Shows the delay and restarts the local countdown. 540 units give hour 540 / 360 = 1 and
     * minute (540 % 360) / 6 = 30. The countdown fires after trigger × 10 000 ms, so 0 fires at
     * once; the shown hours and minutes are set once here, not ticked down.
     */
    private void setStimerView(boolean isSPowerOn,int trigger) {
        int hour = (trigger)/HOUR_TIME;
        int min = (trigger % HOUR_TIME)/MINUTE_TIME;
        countDownHandler.removeMessages(MSG_COUNT_DOWN);
        remainingDelay = trigger;
        isSTimerPowerOn = isSPowerOn;
        countDownHandler.sendEmptyMessageDelayed(MSG_COUNT_DOWN, trigger * MINIMUM_UNIT_IN_SECOND * 1000);
        // Only a positive delay checks the toggle; 0 leaves it as it was.
        if(trigger > 0){
            setSB1Checked(true);
        }
        delayPower.setText(isSPowerOn?R.string.smart_switch_power_on:R.string.smart_switch_power_off);
        
        delayImage.setImageResource(isSPowerOn?R.drawable.switch_on_small_button:R.drawable.switch_off_small_button);
        
        delayHour.setText(String.format("%02d", hour));
        delayMin.setText(String.format("%02d", min));
    }
    
    /**
     * Created on the UI thread. When the countdown ends it clears the delay views, shows the
     * delay's target state on the main button when the delay was positive, and deletes the stored
     * delay.
     */
    private Handler countDownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            boolean status = false;
            super.handleMessage(msg);
            if (msg.what == MSG_COUNT_DOWN) {
                
                setSB1Checked(false);
                
                delayHour.setText("00");
                delayMin.setText("00");
                // once the delay has run out, show the power state it set; a cancelled delay (0)
                // changes nothing
                status = isSTimerPowerOn;
                if (remainingDelay > 0) {
                    switchButton.setImageResource(status?R.drawable.switch_on_button_bg:R.drawable.switch_off_button_bg);
                }
                
                DelayTimeDao dao = new DelayTimeDao(mainActivity,deviceID);
                dao.deleteIDHistory();
                
            }
        }
    };
    
    /**
     * Returns the device server time in ms, or null when the client throws any of its exceptions.
     */
    private Long getSwitchTime() {
        NVIOTClient iotClient = clientFactory.getClient(NVRegion.fromName(node.serverAddr));
        Long switchTime = null;
        try {
            switchTime = iotClient.getSystemTime();
        } catch (NVIOTUserAuthFailedException e) {
            e.printStackTrace();
        } catch (NVIOTServiceException e) {
            e.printStackTrace();
        } catch (NVIOTClientException e) {
            e.printStackTrace();
        }
        return switchTime;
    }

    /**
     * Runs on background threads; the result is null on any client exception, which the tasks
     * report as "Fail to get data".
     */
    private DeviceUnits getDeviceUnits() {
        if (sh == null) {
            sh = new SwitchHandler();
        }
        
        DeviceUnits device = null;
        // Each call picks the client for the region named by node.serverAddr.
        NVIOTClient iotClient = clientFactory.getClient(NVRegion.fromName(node.serverAddr));
        try {
            device = iotClient.getDevice(deviceID);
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
     * Reads the device and returns its switch body after loading the units into sh, or null when
     * the read throws a client exception.
     */
    private SwitchBody getSwitch() {
        DeviceUnits device = null;
        List<UnitObj> unitObjs = null;
        SwitchBody sb = null;
        NVIOTClient iotClient = clientFactory.getClient(NVRegion.fromName(node.serverAddr));
        try {
            device = iotClient.getDevice(deviceID);
            unitObjs = device.getUnits();
        } catch (NVIOTUserAuthFailedException e) {
            e.printStackTrace();

        } catch (NVIOTServiceException e) {
            e.printStackTrace();
        } catch (NVIOTClientException e) {
            e.printStackTrace();
        }
        if (unitObjs != null) {
            sh.setUnits(unitObjs);
            sb = sh.getSwitch();
        }
        return sb;
    }

    /**
     * Edits sh's current switch body, or a new one when there is none, and sends it under key
     * "10:0". Exceptions are only logged, so callers get no result and rely on the follow-up read.
     */
    private void setSwitch(boolean on) {
        DeviceUnits units = new DeviceUnits();
        units.setDeviceID(deviceID);
        try {
            SwitchBody sb = sh.getSwitch();
            
            if (sb == null) {
                sb = new SwitchBody();
            }
            
            sb.on = on;
            NVIOTClient iotClient = clientFactory.getClient(NVRegion.fromName(node.serverAddr));
            iotClient.updateDeviceUnits(deviceID, sh.actionSet("10:0", sb));
            
        } catch (NVIOTUserAuthFailedException e) {
            e.printStackTrace();
        } catch (NVIOTServiceException e) {
            e.printStackTrace();
        } catch (NVIOTClientException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Sends the delay trigger and power state under "12:0". Returns 1 on success, 2 when user auth
     * fails, 3 on a service error and 4 on another client error. An existing body in sh is changed
     * in place.
     */
    private int setStimer0(int delayTime,boolean powerOn) {
        DeviceUnits units = new DeviceUnits();
        units.setDeviceID(deviceID);
        try {
            STimerBody st = sh.getStimer0();
            if (st == null) {
                st = new STimerBody();
            }
            st.trigger = delayTime;
            
            DeviceMessageUnit unit = st.actionUnit;
            SwitchBody sb = (SwitchBody) unit.body;
            sb.on = powerOn;
            
            NVIOTClient iotClient = clientFactory.getClient(NVRegion.fromName(node.serverAddr));
            iotClient.updateDeviceUnits(deviceID, sh.actionSet("12:0", st));
            return 1;
        } catch (NVIOTUserAuthFailedException e) {
            e.printStackTrace();
            return 2;
        } catch (NVIOTServiceException e) {
            e.printStackTrace();
            return 3;
        } catch (NVIOTClientException e) {
            e.printStackTrace();
            return 4;
        }
    }
    
    /**
     * Same result codes as setStimer0. isRtimer0Item, as it was when the task was made, chooses
     * both the timer and its key: "11:0" for rtimer0, "11:1" for rtimer1.
     */
    private int setRtimer(List<Integer> times,boolean powerOn,boolean isRtimer0Item) {
        DeviceUnits units = new DeviceUnits();
        units.setDeviceID(deviceID);
        try {
            RTimerBody rt;
            if (isRtimer0Item) {
                rt = sh.getRtimer0();
            }else{
                rt = sh.getRtimer1();
            }
            if (rt == null) {
                rt = new RTimerBody();
            }
            // The new trigger list replaces the old one, so an empty list clears every day of that
            // timer.
            rt.triggers = times;
            
            DeviceMessageUnit unit = rt.actionUnit;
            SwitchBody sb = (SwitchBody) unit.body;
            sb.on = powerOn;
            
            NVIOTClient iotClient = clientFactory.getClient(NVRegion.fromName(node.serverAddr));
            iotClient.updateDeviceUnits(deviceID, sh.actionSet(isRtimer0Item?"11:0":"11:1", rt));
            return 1;
        } catch (NVIOTUserAuthFailedException e) {
            e.printStackTrace();
            return 2;
        } catch (NVIOTServiceException e) {
            e.printStackTrace();
            return 3;
        } catch (NVIOTClientException e) {
            e.printStackTrace();
            return 4;
        }
    }
    
    /**
     * Asks the device to report its state by sending an actionGet update; any exception is
     * swallowed, and GetSwitchInfosTask waits 1.5 s afterwards before reading.
     */
    private void forceRefreshSwitch() {
        if (sh == null) {
            sh = new SwitchHandler();
        }
        
        try {
            NVIOTClient iotClient = clientFactory.getClient(NVRegion.fromName(node.serverAddr));
            iotClient.updateDeviceUnits(deviceID, sh.actionGet(null));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Set by the first GetSwitchInfosTask so the clock offset is measured only once per screen.
     */
    private boolean hasExecuted = false;
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onPause() {
        super.onPause();

    }
    
    /**
     * Stops the pending and running switch reads and the delay countdown so they cannot touch
     * views after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        if (getSwitchTask != null) {
            getSwitchTask.cancel(true);
            getSwitchTask = null;
        }
        delayGetHandler.removeMessages(MSG_DELAY_GET_SWITCH);
        countDownHandler.removeMessages(MSG_COUNT_DOWN);
        
        super.onDestroy();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("resultCode: " + resultCode);
        if (requestCode == 21 && resultCode == Activity.RESULT_OK) {
            SwitchTimerObj obj = (SwitchTimerObj)data.getSerializableExtra(SettingSwitchTimerActivity.SWITCH_DATA);
            // Days 1 to 7 are the weekday keys used in checkDays, 1 being Monday.
            for (int j = 1; j <= 7; j++) {
                Log.i(TAG, "onActivityResult: " + j + ": " + obj.checkDays.get(j) + " hour: " + obj.hourOfDay
                        + " minute: " + obj.minute + " time: " + (obj.hourOfDay * HOUR_TIME + obj.minute * MINUTE_TIME));
            }
            // Updates the views and rebuilds triggerParams and isRTimerPowerOn before the task
            // reads them.
            setRtimerView(obj, isRtimer0Item);
            new SetRTimerTask().execute(triggerParams);
        }
    }
    
    /**
     * Converts device trigger values back to a local day and time for display. With getTimeZoneOffset()
     * = 8: 9000 + 2880 − 8640 = 3240, giving hour 3240 % 8640 / 360 = 9, minute 0 and day 3240 /
     * 8640 + 1 = 1 (Monday). All triggers are taken to share one time of day; the last positive
     * one sets hour and minute.
     */
    private void setRtimerView(RTimerBody body,boolean isRtimer0) {
        StringBuffer buffer = new StringBuffer("");
        SwitchTimerObj obj = new SwitchTimerObj();
        for (int i : body.triggers) {
            buffer.append(i).append(" ");
            
            // Zero and negative triggers are skipped, so an empty or zeroed list leaves every day
            // unchecked.
            if (i > 0) {
                i += (NVUtils.getTimeZoneOffset()*HOUR_TIME - DAY_TIME);
                if (i > WEEK_TIME) {
                    i -= WEEK_TIME;
                }
                if (i < 0) {
                    i += WEEK_TIME;
                }
                int minute = i % HOUR_TIME / MINUTE_TIME;
                int hourOfday = i % DAY_TIME / HOUR_TIME;
                obj.hourOfDay = hourOfday;
                obj.minute = minute;
                
                int dayOfWeek = i / DAY_TIME + 1;
                Log.e(TAG, "dayOfWeek: " + dayOfWeek);
                obj.checkDays.put(dayOfWeek, true);
                
            }
        }
        DeviceMessageUnit unit = body.actionUnit;
        SwitchBody sb = (SwitchBody) unit.body;
        obj.isOn = sb.on;
        
        Log.i(TAG, (isRtimer0?"rtimer0":"rtimer1")+" poweron? " + sb.on + " triggers: " + buffer + " hour: " + obj.hourOfDay + " minute: "
                + obj.minute);
        // Passes the rebuilt object on, which also resets triggerParams and isRTimerPowerOn from
        // this device data.
        setRtimerView(obj, isRtimer0);
    }
    
    /**
     * Builds the weekly trigger list and the day label for a timer. Day d (1 = Monday … 7 =
     * Sunday) gives (d − 1) × DAY_TIME + hour × 360 + minute × 6; Wednesday 07:30 is 2 × 8640 +
     * 2520 + 180 = 19980. isRtimer0 true updates the first timer's views (obj1, sb2, timer1
     * fields), false the second's.
     */
    private void setRtimerView(SwitchTimerObj obj,boolean isRtimer0) {
        StringBuffer buffer = new StringBuffer("");
        // Cleared so the list holds only this timer's days, in Monday-to-Sunday order.
        triggerParams.clear();
        
        /*
         *       mon 1
         *       tue 2
         *       wed 3
         *       thu 4
         *       fri 5
         *       sat 6
         *       sun 7
         */
        boolean isUseful = false;
        // Counts the chosen days; all 7 replace the day list with the "every day" label.
        int flag = 0;
        HashMap<Integer, Boolean> checkDays = obj.checkDays;
        // containsKey guards the unboxing: a missing key gives null from get, and && stops before
        // it is unboxed.
        if (checkDays.containsKey(1) && checkDays.get(1)) {
            buffer.append(getString(R.string.smart_switch_timer_mon)).append(",");
            triggerParams.add(obj.hourOfDay * HOUR_TIME + obj.minute * MINUTE_TIME);
            isUseful = true;
            flag = flag + 1;
        }
        if (checkDays.containsKey(2) && checkDays.get(2)) {
            buffer.append(getString(R.string.smart_switch_timer_tue)).append(",");
            triggerParams.add(obj.hourOfDay * HOUR_TIME + obj.minute * MINUTE_TIME + DAY_TIME);
            isUseful = true;
            flag = flag + 1;
        }
        if (checkDays.containsKey(3) && checkDays.get(3)) {
            buffer.append(getString(R.string.smart_switch_timer_wed)).append(",");
            triggerParams.add(obj.hourOfDay * HOUR_TIME + obj.minute * MINUTE_TIME + 2 * DAY_TIME);
            isUseful = true;
            flag = flag + 1;
        }
        if (checkDays.containsKey(4) && checkDays.get(4)) {
            buffer.append(getString(R.string.smart_switch_timer_thu)).append(",");
            triggerParams.add(obj.hourOfDay * HOUR_TIME + obj.minute * MINUTE_TIME + 3 * DAY_TIME);
            isUseful = true;
            flag = flag + 1;
        }
        if (checkDays.containsKey(5) && checkDays.get(5)) {
            buffer.append(getString(R.string.smart_switch_timer_fri)).append(",");
            triggerParams.add(obj.hourOfDay * HOUR_TIME + obj.minute * MINUTE_TIME + 4 * DAY_TIME);
            isUseful = true;
            flag = flag + 1;
        }
        if (checkDays.containsKey(6) && checkDays.get(6)) {
            buffer.append(getString(R.string.smart_switch_timer_sat)).append(",");
            triggerParams.add(obj.hourOfDay * HOUR_TIME + obj.minute * MINUTE_TIME + 5 * DAY_TIME);
            isUseful = true;
            flag = flag + 1;
        }
        if (checkDays.containsKey(7) && checkDays.get(7)) {
            buffer.append(getString(R.string.smart_switch_timer_sun)).append(",");
            triggerParams.add(obj.hourOfDay * HOUR_TIME + obj.minute * MINUTE_TIME + 6 * DAY_TIME);
            isUseful = true;
            flag = flag + 1;
        }
        // Saved for SetRTimerTask, which sends it as this timer's power state.
        isRTimerPowerOn  = obj.isOn;
        String text = "";
        if (buffer.length()>0) {
            // Drops the trailing comma, so "Mon,Wed," becomes "Mon,Wed".
            text = buffer.deleteCharAt(buffer.length()-1).toString();
            if (flag==7) {
                text = getString(R.string.smart_switch_repeat_everyday);
            }
        }
        if (isRtimer0) {
            // The shown object becomes the one passed to the editor on the next row click.
            obj1 = obj;
            obj1.checkDays = obj.checkDays;
            setSB2Checked(isUseful);
            timer1Image.setImageResource(obj.isOn?R.drawable.switch_on_small_button:R.drawable.switch_off_small_button);
            timer1Power.setText(obj.isOn?R.string.smart_switch_power_on:R.string.smart_switch_power_off);
            
            if(obj.isRepeat){
                // The day label is changed only when isRepeat is set; with no day chosen it is
                // emptied.
                if (buffer.length()>1) {
                    weekDay1.setText(text);
                }else{
                    weekDay1.setText("");
                }
            }
            // The time text changes only when at least one day is chosen; otherwise the old text
            // stays.
            if (isUseful) {
                time1.setText( new StringBuilder().append(String.format("%02d", obj.hourOfDay)).append(":").append(String.format("%02d", obj.minute)).toString());
            }
        }else{
            obj2 = obj;
            obj2.checkDays = obj.checkDays;
            setSB3Checked(isUseful);
            timer2Image.setImageResource(obj.isOn?R.drawable.switch_on_small_button:R.drawable.switch_off_small_button);
            timer2Power.setText(obj.isOn?R.string.smart_switch_power_on:R.string.smart_switch_power_off);
            if(obj.isRepeat){
                if (buffer.length()>1) {
                    weekDay2.setText(text);
                }else{
                    weekDay2.setText("");
                }
            }
            if (isUseful) {
                time2.setText( new StringBuilder().append(String.format("%02d", obj.hourOfDay)).append(":").append(String.format("%02d", obj.minute)).toString());
            }
        }
    }
    
    /**
     * Sets enabled to match checked, so an unchecked toggle is disabled and a timer is started
     * through its row instead; the two methods below do the same for the weekly timers.
     */
    private void setSB1Checked(boolean isChecked) {
        sb1.setChecked(isChecked);
        sb1.setEnabled(isChecked);
    }
    
    private void setSB2Checked(boolean isChecked) {
        sb2.setChecked(isChecked);
        sb2.setEnabled(isChecked);
    }
    
    private void setSB3Checked(boolean isChecked) {
        sb3.setChecked(isChecked);
        sb3.setEnabled(isChecked);
    }
}
