/*
 * Receives GCM callbacks and ties the GCM registration id to the app's server record. startGCM
 * decides, from the stored registration id and whether the saved push user matches the logged-in
 * user, whether to register with GCM, re-upload, register on the server in a background task, or
 * unregister. onRegistered and onUnregistered go through regPns and unregPns, which retry the
 * upload and keep GCMRegistrar's registered-on-server flag in step with the result. onMessage
 * turns an incoming message into a notification, and getAlertDialog builds a dialog whose text
 * depends on errMsg.
 */
package com.seldefen.eview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.application.NVAppConfig;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.common.webapi.pojo.NVPushPlatform;
import com.melsatra.push.NVPushManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class GCMIntentService extends GCMBaseIntentService {
    private static final String TAG = "GCMIntentService";
    /**
     * getAlertDialog picks its dialog by whether this is null and, if not, whether it equals
     * "ACCOUNT_MISSING".
     */
    private static String errMsg = null;
    /**
     * Holds the pending server-registration task from startGCM so stopGCM can cancel it;
     * onPostExecute clears it again.
     */
    static AsyncTask<Void, Void, Void> mRegisterTask;
    
    public GCMIntentService() {
        // This sender id must match the one startGCM passes to GCMRegistrar.register.
        super(NVAppConfig.GCM_SENDER_ID);
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.i(TAG, "Device registered: regId = " + registrationId);
        // Called once GCM issues an id; the upload with its retries runs here on the intent
        // service's worker thread.
        if (regPns(context, registrationId)) {
            Log.i(TAG, "reg on server success.");
        }
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.i(TAG, "Device unregistered");
        // The server is contacted only when this device was marked as registered there.
        if (GCMRegistrar.isRegisteredOnServer(context)) {
            unregPns(context, registrationId);
        }
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
    	Log.i(TAG, "handle message..");
		
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	sdf.setTimeZone(TimeZone.getDefault());
    	// The "time" extra must be a decimal millisecond timestamp; a missing or non-numeric value
    	// makes parseLong throw, and no notification is shown.
    	Date date = new Date(Long.parseLong(intent.getStringExtra("time")));
        String msg =  getString(R.string.gcm_service_notice)
                    + intent.getStringExtra("alert") + " || "
                    + this.getString(R.string.gcm_service_time)
                    + sdf.format(date);
        
        NVPushManager.showPushNotification(msg, context);
    }
     
    @Override
    public void onError(Context context, String errorId) {
        Log.i(TAG, "Received error: " + errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        Log.i(TAG, "Recoverable Error: " + errorId);
        // Returning false tells the GCM base service not to retry the failed operation.
        return false;
    }

    public static boolean regPns(Context context, String registrationId) {
        boolean res = false;
        String UDID = NVBusinessUtilA.getUDID(context);
        // Without a UDID nothing is uploaded, the server flag is left untouched and false is
        // returned.
        if (UDID != null) {
            // save regiseter user
            NVBusinessUtilA.savePNSUser(context);
            int i = 0;
            // retry the upload up to 3 times
            for (i = 0; i < 3 && !NVPushManager.uploadUserPNSInfo(registrationId, context, NVPushPlatform.GCM); i++);
            if (i < 3) {
                res = true;
                // Setting this flag is what later lets startGCM and repeatPushBind skip server
                // registration.
                GCMRegistrar.setRegisteredOnServer(context, true);
            }
        }
        return res;
    }

    public static boolean unregPns(Context context, String registrationId) {
        boolean res = false;
        String UDID = NVBusinessUtilA.getUDID(context);
        if (UDID != null) {
            int i = 0;
            // retry the upload up to 5 times
            for (i = 0; i < 5 && !NVPushManager.uploadUserPNSInfo(registrationId, context, NVPushPlatform.GCM); i++);
            if (i < 5) {
                res = true;
            }
            // The flag is cleared whether or not any try succeeded.
            GCMRegistrar.setRegisteredOnServer(context, false);
        }
        return res;
    }

    public static AlertDialog.Builder getAlertDialog(final Activity activity) {
        // With errMsg null, returns a single-button dialog saying the service is unsupported.
        if (errMsg == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.ok_alert_title)
            .setMessage(R.string.c2dm_unsupport_str)
            .setNegativeButton(R.string.ok_str, null).create();
            return builder;
        }
        String alertMessage;

        if (errMsg.equals("ACCOUNT_MISSING")) {
            alertMessage = activity.getString(R.string.c2dm_acc_miss_msg);
        } else {
            alertMessage = activity.getString(R.string.c2dm_unsupport_str);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The dialog cannot be cancelled with back, so the user must press one of the two buttons.
        builder.setTitle(R.string.ok_alert_title).setMessage(alertMessage)
        .setPositiveButton(R.string.c2dm_bind_now_str, 
                           new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The positive button opens the system sync settings screen.
                Intent intent = new Intent(android.provider.Settings.ACTION_SYNC_SETTINGS);
                activity.startActivity(intent);
            }
        }).setNegativeButton(R.string.cancel_str,
                             new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setCancelable(false).create();

        return builder;
    }

    public static void startGCM(final Context context) {
        try {
            GCMRegistrar.checkDevice(context);
            GCMRegistrar.checkManifest(context);
            final String regID = GCMRegistrar.getRegistrationId(context);
            
            // An empty id means the device has no GCM registration yet; register works
            // asynchronously and its result arrives in onRegistered.
            if (regID.equals("")) {
                GCMRegistrar.register(context, NVAppConfig.GCM_SENDER_ID);
            } else if(NVBusinessUtilA.getPNSUser(context) != null && 
                      NVBusinessUtilA.getPNSUser(context).equals(NVRestFactory.getKeyManager().loadUserCredential().username)){
                // Reached only when the saved push user equals the logged-in username; a device
                // already on the server just refreshes its record in the background.
                if (GCMRegistrar.isRegisteredOnServer(context)) {
                    NVPushManager.asyncUploadUserPNSInfo(regID, context, NVPushPlatform.GCM);
                } else {
                    // Runs regPns off the main thread; when every try fails the GCM id is dropped,
                    // so the next start registers from scratch.
                    mRegisterTask = new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            boolean registered = regPns(context, regID);
                            if (!registered) {
                                GCMRegistrar.unregister(context);
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            mRegisterTask = null;
                        }
                    };
                    mRegisterTask.execute(null, null, null);
                }
            } else{
                // The saved push user is missing or differs from the logged-in user, so the
                // current GCM registration is removed.
                GCMRegistrar.unregister(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the server still receives a record, with an empty registration id.
            NVPushManager.asyncUploadUserPNSInfo("", context, NVPushPlatform.GCM);
        }
    }
    
    public static void stopGCM(final Context context) {
        // cancel(true) also interrupts a regPns task that is already running.
        if (mRegisterTask != null) {
            mRegisterTask.cancel(true);
        }
        GCMRegistrar.onDestroy(context);
    }
    
    public static void cleanGCM(Context cxt) {
        try {
            // Clearing the flag before unregister makes onUnregistered, which checks
            // isRegisteredOnServer, skip its server call.
            GCMRegistrar.setRegisteredOnServer(cxt, false);
            GCMRegistrar.unregister(cxt);
            NVBusinessUtilA.cleanPNSUser(cxt);
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
