/*
 * Shows and edits a camera's push-notification settings: email and mobile delivery switches, three
 * event switches and two email addresses. onCreate reads the current device and optional intent
 * extras that seed the delivery switches, binds the views, then creates a settings manager whose
 * callbacks drive the screen. Each onResume asks the manager for the stored settings, and the
 * fetch callback overwrites the switches and email fields with the server values. Submit validates
 * both addresses and, if they pass, sends all switches and addresses in one request; success
 * closes the screen. One progress dialog is shown when a request starts, and every other callback
 * cancels it.
 */
package com.melsatra;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.belvenix.business.NVBusinessUtil;
import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetDeviceFunctionSettingResponse;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetDeviceLiveinfoResponse;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetDevicePNSSettingResponse;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.manager.NVAppManager;
import com.melsatra.manager.NVDeviceSettingManager;
import com.melsatra.misc.WarningDialog;
import com.melsatra.widget.SwitchButton;
import com.seldefen.eview.GCMIntentService;
import com.seldefen.eview.R;

public class PushSettingActivity extends NVBaseActivity {

    /**
     * Holds this activity so anonymous listeners and manager callbacks can pass it as a Context.
     */
    private PushSettingActivity mainActivity = null;
    /**
     * Set from outside through setSettingFlag; when true, the next onResume restarts the push
     * service if no registration id exists yet, then clears the flag.
     */
    private boolean settingFlag = false;
    private SwitchButton soundBox,thBox,motionBox;
    /**
     * Seeded from the launching intent's extras; isEmailEnable and isMobileEnable give the
     * delivery switches their state until the server answer replaces it.
     */
    boolean ison = false;
    boolean isEmailEnable = false;
    boolean isMobileEnable = false;
    
    EditText emailEdit1, emailEdit2;
    private TextView submit; 
    
    NVDeviceSettingManager manager;
    private ProgressDialog pd;
    private NVDeviceNode cameraNode;
    
    private SwitchButton boxEmail;
    private SwitchButton boxMobile;
    private final String TAG = PushSettingActivity.class.getSimpleName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pushsetting_main_layout);      
        mainActivity = this;

        // One spinner dialog serves every request here; it is cancelable, so the user can dismiss
        // it by tapping outside while a request is pending.
        pd = new ProgressDialog(mainActivity);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(mainActivity.getResources().getString(R.string.pd_message_loading_str));
        pd.setCancelable(true);
        pd.setCanceledOnTouchOutside(true);

        cameraNode = NVAppManager.getInstance().getCurrentDeviceNode();
        // Without a current device there is nothing to configure; finishing inside onCreate makes
        // the platform skip onResume, so the manager that was never created is not used.
        if(cameraNode == null)
        {
            this.finish();
            return;
        }
        try {
            // Extras are optional: missing keys fall back to false, and any exception while
            // reading them is only logged, so the screen still opens with defaults.
            if(getIntent().getExtras() !=null){
                ison = this.getIntent().getExtras().getBoolean("ison", false);
                isEmailEnable = this.getIntent().getExtras().getBoolean("isemail", false);
                isMobileEnable = this.getIntent().getExtras().getBoolean("ismobile", false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Views are bound before onResume starts the first fetch, because the fetch callback
        // writes into them.
        initView();
        initRequestManager();
    }

    private void initRequestManager() {
        Long deviceId = NVAppManager.getInstance().getCurrentDeviceNode().deviceID;
        // Anonymous subclass routes request results back into this screen. Only the push-setting
        // fetch and save callbacks act beyond managing the dialog: the fetch fills the views, and
        // the save confirms and closes.
        manager = new NVDeviceSettingManager(this,deviceId){

            @Override
            public void onUIRequestError(NVAPIException e,int mode) {
                if(pd!=null && pd.isShowing()){
                    pd.cancel();
                }
                // The mode argument is ignored; the same warning dialog appears for any failed
                // request.
                new WarningDialog(mainActivity, e).show();
            }

            @Override
            public void onUIRequestStart() {
                if(!pd.isShowing()){
                    pd.show();
                }
            }

            @Override
            public void onUIGetPushSettingSuccess(
                    NVRestAPIGetDevicePNSSettingResponse res) {
                if(pd!=null && pd.isShowing()){
                    pd.cancel();
                }
                refreshView(res);
            }

            @Override
            public void onUIGetDeviceSettingSuccess(
                    NVRestAPIGetDeviceFunctionSettingResponse res) {
                if(pd!=null && pd.isShowing()){
                    pd.cancel();
                }
            }

            @Override
            public void onUISetPushSettingSuccess() {
                if(pd!=null && pd.isShowing()){
                    pd.cancel();
                }
                // Saving succeeded, so a short confirmation toast is shown and the screen closes.
                Toast.makeText(mainActivity, getResources().getString(R.string.succ_str), Toast.LENGTH_SHORT).show();
                finish();
                
            }

            @Override
            public void onUISetDeviceSettingSuccess() {
                if(pd!=null && pd.isShowing()){
                    pd.cancel();
                }
                
            }

            @Override
            public void onUIChangeNameSuccess(String name) {
                if(pd!=null && pd.isShowing()){
                    pd.cancel();
                }
                
            }

            @Override
            public void onUIGetDeviceLiveSuccess(
                    NVRestAPIGetDeviceLiveinfoResponse res) {
                if(pd!=null && pd.isShowing()){
                    pd.cancel();
                }
            }
        };
    }
    @Override
    protected void onResume() {
        // The restart needs both conditions: a null or empty registration id, and settingFlag set.
        // Clearing the flag makes it a one-time retry for each setSettingFlag(true).
        if((GCMRegistrar.getRegistrationId(mainActivity) == null || 
                (GCMRegistrar.getRegistrationId(mainActivity).equals(""))) && 
                settingFlag == true){
            // Push服务还未获取到RegId， 需要自动重起一次Push服务
            GCMIntentService.startGCM(mainActivity);
            settingFlag = false;
        }getPushState();
        super.onResume();
    }

    private void initView() {
        findViewById(R.id.navbar_back_button_tv).setVisibility(View.VISIBLE);
        findViewById(R.id.navbar_back_button_tv).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The fields and view ids are crossed: emailEdit1 holds the push_email_et2 view and
        // the reverse. refreshView and changePushState both go through the fields, so emailAddr1
        // is shown in, and read from, the push_email_et2 view.
        emailEdit1 = (EditText) findViewById(R.id.push_email_et2);
        emailEdit2 = (EditText) findViewById(R.id.push_email_et1);
        soundBox = (SwitchButton) findViewById(R.id.setting_localfunc_audio_box0);
        thBox = (SwitchButton) findViewById(R.id.TH_push_box0);
        motionBox = (SwitchButton) findViewById(R.id.setting_localfunc_motion_box1);
        submit = ((TextView)findViewById(R.id.navbar_next_button_tv));
        submit.setText(R.string.navbar_button_submit_str);
        submit.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                changePushState();
            }
        });
        TextView pushBar = (TextView) findViewById(R.id.push_tv);
        pushBar.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            }
        });
        // Tapping the email or mobile row flips its switch, so the whole row acts as the control.
        boxEmail = (SwitchButton) findViewById(R.id.push_email_box);
        boxEmail.setChecked(isEmailEnable);
        
        View emailBar = findViewById(R.id.push_email_tv);
        emailBar.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                boxEmail.setChecked(!boxEmail.isChecked());
            }
        });
        
        boxMobile = (SwitchButton) findViewById(R.id.push_mobile_box);
        boxMobile.setChecked(isMobileEnable);      
    
        View mobileBar = findViewById(R.id.push_mobile_tv);
        mobileBar.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                boxMobile.setChecked(!boxMobile.isChecked());
            }
        });
        
    }


    /**
     * Starts the asynchronous fetch; the result arrives through onUIGetPushSettingSuccess, which
     * cancels the dialog and calls refreshView.
     */
    private void getPushState(){
        manager.getDevicePushSettingInfoRequset();
    }

    private void refreshView(NVRestAPIGetDevicePNSSettingResponse res){
        // A null response leaves the views unchanged; otherwise every switch and both email fields
        // take the server values.
        if(res!=null){
            boxEmail.setChecked(res.pnsSetting.emailSetting.on);
            boxMobile.setChecked(res.pnsSetting.mobileSetting.on);
            motionBox.setChecked(res.pnsSetting.eventsSetting.motionEvent);
            thBox.setChecked(res.pnsSetting.eventsSetting.thEvent);
            soundBox.setChecked(res.pnsSetting.eventsSetting.spEvent);
            
            emailEdit1.setText(res.pnsSetting.emailSetting.emailAddr1);
            emailEdit2.setText(res.pnsSetting.emailSetting.emailAddr2);
        }
    }
    /**
     * A non-empty address must validate to code 0, while an empty one is allowed. email1 is
     * checked first, so when both are invalid only email1's message appears and nothing is sent.
     * The request carries both addresses and all five switch states only when neither check fails.
     */
    protected void changePushState() {
        int emailCode1;
        int emailCode2;
        String email1 = emailEdit1.getText().toString();
        String email2  = emailEdit2.getText().toString();
        emailCode1= NVBusinessUtil.validateEmail(email1);
        emailCode2= NVBusinessUtil.validateEmail(email2);
        if(email1!=null && !email1.equals("") && emailCode1!=0){
            NVBusinessUtilA.getErrorAlertDialogWithMessage(NVBusinessUtilA.
                    getMessageByUtilCode(emailCode1, mainActivity), mainActivity).show();
        }else if(email2!=null && !email2.equals("") && emailCode2!=0){
            NVBusinessUtilA.getErrorAlertDialogWithMessage(NVBusinessUtilA.
                    getMessageByUtilCode(emailCode2, mainActivity), mainActivity).show();
       }else{
           manager.setPushSettingRequset(email1, email2, 
                   boxEmail.isChecked(), boxMobile.isChecked(), 
                   soundBox.isChecked(), thBox.isChecked(), 
                   motionBox.isChecked());
        }
        
    }

    /**
     * Lets another component arm the one-time push-service restart that onResume checks.
     */
    public void setSettingFlag(boolean settingFlag) {
        this.settingFlag = settingFlag;
    }


}
