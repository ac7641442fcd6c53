/*
 * Stand-in for the Baidu push SDK's PushManager (not served by any registry): no push service is reached;
 * startWork and stopWork record whether push works, and with which API key, in the app's preferences.
 */
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

    public static final String PREFS = "baidu_push_standin";

    /**
     * Unlike the Baidu SDK, no bind result ever reaches the app's push receiver.
     */
    public static void startWork(Context context, int loginType, String apiKey) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean("working", true).putString("api_key", apiKey).commit();
    }

    public static void stopWork(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean("working", false).commit();
    }
}
