/*
 * Stand-in for the GCM client library (not served by any registry). No Google service is reached:
 * register hands a registration id, made here, to the app's GCMIntentService as the library's broadcast
 * would; unregister hands it the unregistration. The state is kept in the library's own preferences.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.UUID;

public final class GCMRegistrar {

    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    private static final String SEND_PERMISSION = "com.google.android.c2dm.permission.SEND";
    private static final String GSF_PACKAGE = "com.google.android.gsf";
    private static final String PREFS = "com.google.android.gcm";

    private GCMRegistrar() {
    }

    /** Throws when the device has no Google services framework, as the library does. */
    public static void checkDevice(Context context) {
        // Unlike the library, no API level is checked here, only the package.
        try {
            context.getPackageManager().getPackageInfo(GSF_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new UnsupportedOperationException("Device does not have package " + GSF_PACKAGE);
        }
    }

    /**
     * Throws when the manifest does not declare the app's C2D_MESSAGE permission, or no GCMBroadcastReceiver
     * held by the SEND permission takes both GCM actions in the app's category.
     */
    public static void checkManifest(Context context) {
        String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
        try {
            context.getPackageManager().getPermissionInfo(permission, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Application does not define permission " + permission);
        }
        for (String action : new String[] {ACTION_RECEIVE, ACTION_REGISTRATION}) {
            boolean declared = false;
            Intent intent = new Intent(action).addCategory(context.getPackageName()).setPackage(context.getPackageName());
            for (ResolveInfo receiver : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
                // Only GCMBroadcastReceiver itself counts here; the library accepts any receiver
                // class guarded by the SEND permission.
                declared |= GCMBroadcastReceiver.class.getName().equals(receiver.activityInfo.name)
                        && SEND_PERMISSION.equals(receiver.activityInfo.permission);
            }
            if (!declared) {
                throw new IllegalStateException("No receiver allowed to receive " + action + " under " + SEND_PERMISSION);
            }
        }
    }

    public static void register(Context context, String... senderIds) {
        String id = "APA91" + UUID.nameUUIDFromBytes((context.getPackageName() + "/" + String.join(",", senderIds)
                + "/" + System.nanoTime()).getBytes()).toString().replace("-", "");
        context.startService(serviceIntent(context, ACTION_REGISTRATION).putExtra(EXTRA_REGISTRATION_ID, id));
    }

    public static void unregister(Context context) {
        context.startService(serviceIntent(context, ACTION_REGISTRATION).putExtra(EXTRA_UNREGISTERED, context.getPackageName()));
    }

    public static String getRegistrationId(Context context) {
        // The id is returned here even after an app update; the library clears it when the app
        // version changes.
        return prefs(context).getString("regId", "");
    }

    static void setRegistrationId(Context context, String regId) {
        prefs(context).edit().putString("regId", regId).commit();
    }

    public static boolean isRegisteredOnServer(Context context) {
        // This never expires here; the library answers false once the on-server lifespan has
        // passed.
        return prefs(context).getBoolean("onServer", false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        prefs(context).edit().putBoolean("onServer", flag).commit();
    }

    /**
     * Empty here; the library unregisters its retry receiver.
     */
    public static void onDestroy(Context context) {
    }

    /** The intent that reaches the app's GCMIntentService, as the library's broadcast receiver sends it. */
    static Intent serviceIntent(Context context, String action) {
        return new Intent(action).setClassName(context, context.getPackageName() + ".GCMIntentService");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
