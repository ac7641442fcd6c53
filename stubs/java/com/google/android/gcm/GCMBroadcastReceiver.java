/*
 * Stand-in for the GCM client library's broadcast receiver (not served by any registry): the app's
 * manifest declares it for GCM's broadcasts, and it hands each one to the app's GCMIntentService.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Unlike the GCM library, this takes no wake lock.
        context.startService(GCMRegistrar.serviceIntent(context, intent.getAction()).putExtras(intent));
    }
}
