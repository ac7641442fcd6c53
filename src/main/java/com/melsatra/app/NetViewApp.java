/*
 * Extends the base startup with push and crash-log setup, and offers one static entry that starts
 * push or guest mode and then opens the pad or phone main screen.
 */
package com.melsatra.app;

import android.app.Activity;
import android.content.Intent;

import com.melsatra.NetViewActivity;
import com.melsatra.activity.video.PadVideoActivity;
import com.melsatra.application.NVApp;
import com.melsatra.fragment.MyCamFragment;
import com.melsatra.manager.NVAppManager;
import com.melsatra.push.NVPushManager;

public class NetViewApp extends NVApp {

    @Override
    public void onCreate() {
        super.onCreate();
        initFrontiaApplication(this);
        openCrashLog();
        // GCM push is stopped at each app start; for users startAppActivity starts push again
        // through startPush.
        NVPushManager.stopGCMPush(app);
    }
   
    public static void startAppActivity(boolean isUser, Activity activity) {
        MyCamFragment.needRefresh = true;
        // Users start push here; NVAccountManager ran startAPP for them when the login or sign-up
        // succeeded. Non-users go through startAPP here instead.
        if(isUser) {
            NVPushManager.startPush(activity);
        } else {
            app.startAPP(isUser, activity);
        }
        Intent intent;
        // The screen is chosen by the pad or phone result that NVApp.onCreate detected at startup.
        if(NVAppManager.getInstance().isPad()) {
            intent = new Intent(activity, PadVideoActivity.class);
        } else {
            intent = new Intent(activity, NetViewActivity.class);
        }
        activity.startActivity(intent);
    }
}
