/*
 * Holds one shared pair of IoT sign-in values: getInstance creates the single instance on first
 * use and overwrites both fields on every call, and the getters read them back.
 */
package com.melsatra.manager;

import android.content.Context;

/**
 * Credentials the IoT client signs in with: the app account's user name and password MD5. The one
 * instance takes the values given on each call, so a new login is picked up when a screen opens.
 */
public class NVIOTClientKeyManager {
    private static NVIOTClientKeyManager instance;

    private String username;
    private String passhash;

    private NVIOTClientKeyManager() {
    }

    public static synchronized NVIOTClientKeyManager getInstance(Context context, String username, String passhash) {
        if (instance == null) {
            instance = new NVIOTClientKeyManager();
        }
        // Both are overwritten unconditionally, so passing null clears a value set by an earlier
        // caller.
        instance.username = username;
        instance.passhash = passhash;
        return instance;
    }

    public synchronized String getUsername() {
        return username;
    }

    public synchronized String getPasshash() {
        return passhash;
    }
}
