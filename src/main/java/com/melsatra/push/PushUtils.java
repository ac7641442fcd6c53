/*
 * Reads push setup values: getMetaValue fetches a string from the application's manifest
 * meta-data, and hasBind reads a flag from the default SharedPreferences.
 */
package com.melsatra.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

/**
 * Push helpers: manifest meta-data and the Baidu bind state.
 */
public class PushUtils {
    /** Default preference recording a finished Baidu bind; no bind receiver in this tree writes it, so it stays false. */
    private static final String KEY_BIND_FLAG = "bind_flag";

    /** The application's manifest meta-data value for key, or null. */
    public static String getMetaValue(Context context, String key) {
        String value = null;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the application declares no meta-data at all; Bundle.getString
            // also returns null for a key that is missing or that holds a non-string value, such
            // as a number.
            if (ai.metaData != null) {
                value = ai.metaData.getString(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    public static boolean hasBind(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_BIND_FLAG, false);
    }
}
