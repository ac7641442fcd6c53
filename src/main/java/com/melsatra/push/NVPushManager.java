/*
 * Chooses between two push channels and reports this device to the app's REST server. startPush
 * tries GCM first and falls back to the Baidu push service when any exception is thrown. It
 * records the choice in the static pushMode, which repeatPushBind later reads so it re-binds only
 * through the chosen channel. uploadUserPNSInfo gathers device, locale and version fields into one
 * request and reports whether the REST call returned, and asyncUploadUserPNSInfo runs it on a new
 * thread. showPushNotification posts an incoming message as a system notification that opens
 * NetViewActivity.
 */
package com.melsatra.push;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.baidu.android.pushservice.PushManager;
import com.google.android.gcm.GCMRegistrar;
import com.melsatra.NetViewActivity;
import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPICreateUserPNSInfoRequest;
import com.melsatra.common.webapi.pojo.NVPushPlatform;
import com.melsatra.common.webapi.pojo.user.NVUserPNSInfo;
import com.seldefen.eview.GCMIntentService;
import com.seldefen.eview.R;

public class NVPushManager {
    private static final int MODE_BAIDU  = 12;
    private static final int MODE_GCM    = 13;
    /**
     * Shared by startPush and repeatPushBind; it starts as MODE_BAIDU, so calling repeatPushBind
     * before any startPush takes the Baidu branch.
     */
    private static int pushMode = MODE_BAIDU;
    
    /////////////////////////////////////////////////////////////////////////////
    // 推送服务注册绑定;
    /////////////////////////////////////////////////////////////////////////////
    public static void startPush(Activity activity) {
        // The GCM checks throw when the device or manifest cannot use GCM, and any exception lands
        // in the catch and switches to Baidu, so pushMode becomes MODE_GCM only if all three calls
        // return normally.
        try {
            GCMRegistrar.checkDevice(activity);
            GCMRegistrar.checkManifest(activity);
            
            GCMIntentService.startGCM(activity);
            pushMode = MODE_GCM;
        } catch (Exception e) {
            // The Baidu API key is read from the activity's meta-data under "api_key".
            PushManager.startWork(activity.getApplicationContext(), 0, PushUtils.getMetaValue(activity, "api_key"));
            pushMode = MODE_BAIDU;
        }
    }
    
    public static void repeatPushBind(Activity activity) {
        if (pushMode == MODE_BAIDU) {
            // Skips startWork when PushUtils already reports a bind, so repeated calls do not bind
            // again.
            if(!PushUtils.hasBind(activity.getApplicationContext()))
                PushManager.startWork(activity.getApplicationContext(), 
                                      0, 
                                      PushUtils.getMetaValue(activity, "api_key"));
        } else if(pushMode == MODE_GCM) {
            // Unlike startPush, these checks sit outside any try, so a failure here propagates to
            // the caller.
            GCMRegistrar.checkDevice(activity);
            GCMRegistrar.checkManifest(activity);
            
            // Re-runs startGCM only while the registered-on-server flag is unset; regPns sets it
            // after a successful upload.
            if (!GCMRegistrar.isRegisteredOnServer(activity)) {
                GCMIntentService.startGCM(activity);
            }
        }
    }
    
    /**
     * Stops both channels whatever pushMode holds; cleanGCM also clears the server flag and the
     * saved push user.
     */
    public static void stopPush(Context cxt) {
        GCMIntentService.cleanGCM(cxt);
        PushManager.stopWork(cxt);
    }
    
    public static void stopBaiduPush(Context cxt) {
        PushManager.stopWork(cxt);
    }
    
    public static void stopGCMPush(Context cxt) {
        GCMIntentService.cleanGCM(cxt);
    }
    
    /**
     * The network call runs on the calling thread, so main-thread callers go through
     * asyncUploadUserPNSInfo; regPns and unregPns call this in retry loops.
     */
    public static boolean uploadUserPNSInfo(String regid, Context cxt, NVPushPlatform platform) {
        boolean success = false;
        NVRestAPICreateUserPNSInfoRequest request = new NVRestAPICreateUserPNSInfoRequest();
        request.userPNSInfo = new NVUserPNSInfo();
        
        TelephonyManager tm = (TelephonyManager)cxt.getSystemService(Context.TELEPHONY_SERVICE);
        // The hostname field carries the telephony device id, not a network host name.
        request.userPNSInfo.hostname = tm.getDeviceId();
        request.userPNSInfo.udid     = NVBusinessUtilA.getUDID(cxt);
        request.userPNSInfo.locale   = NVBusinessUtilA.getLocale(cxt);
        request.userPNSInfo.timezone = NVBusinessUtilA.getTimeZone();
        request.userPNSInfo.regid    = regid;
        request.userPNSInfo.systemVersion   = Build.VERSION.RELEASE;
        request.userPNSInfo.hardwareModel   = Build.MODEL;
        request.userPNSInfo.platform = platform;
        
        // Version name followed by the version code in parentheses, for example name 1.2 and code
        // 34 give "1.2(34)".
        request.clientVersion = NVBusinessUtilA.getAppVersionName(cxt) + "(" + NVBusinessUtilA.getAppVersionCode(cxt) + ")";
        
        try {
            NVRestFactory.getRestClient().createUserPNSInfo(request);
            // Reached only when createUserPNSInfo returns; an NVAPIException leaves success false,
            // and that false result drives the retry loops in GCMIntentService.
            success = true;
            String pushInfo = "hardwareModule:" 
                             + request.userPNSInfo.hardwareModel         
                             + " locale:"     
                             + NVBusinessUtilA.getLocale(cxt)
                             + " timezone:"  
                             + NVBusinessUtilA.getTimeZone()
                             + " systemVersion:" 
                             + Build.VERSION.RELEASE
                             + " hardwareModule"
                             + Build.MODEL;
            // Logged only after a successful upload, without the device and push ids.
            Log.w("push_info", pushInfo);
        } catch (NVAPIException e) {
            // Only NVAPIException is caught here; any other exception from the request reaches the
            // caller.
            e.printStackTrace();
        } 
        
        return success;
    }
    
    public static void showPushNotification(String msg, Context cxt) {
        NotificationManager notificationManager;    
        notificationManager = (NotificationManager)cxt.getSystemService(Context.NOTIFICATION_SERVICE);
         
        Notification notification = new Notification(R.drawable.icon, msg,
                System.currentTimeMillis());

        // The |= keeps any default flags already set while adding sound and vibration.
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        PendingIntent contentIntent =
                PendingIntent.getActivity(cxt, 0,  new Intent(cxt, NetViewActivity.class), 0);

        notification.setLatestEventInfo(cxt, 
              cxt.getResources().getString(R.string.app_name), msg, contentIntent); 
        // The notification id is always 0, so each new message replaces the previous notification
        // instead of stacking.
        notificationManager.notify(0, notification);
    }

    /**
     * The boolean result is discarded, so a failed upload on this path is neither retried nor
     * reported.
     */
    public static void asyncUploadUserPNSInfo(final String regid, final Context cxt, final NVPushPlatform platform) {
        new Thread (new Runnable() {
            public void run() {
                uploadUserPNSInfo(regid, cxt, platform);
            }
        }).start();
    }
}
