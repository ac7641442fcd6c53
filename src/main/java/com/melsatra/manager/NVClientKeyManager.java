/*
 * Stores the signed-in user's credential and token for the web API client: each store serializes
 * the object to JSON with Jackson and commits it under its key, and each load reads that string
 * back and parses it, giving null when nothing usable is stored. The synchronized methods share
 * this object's lock, so a load cannot interleave with a store or a wipe.
 */
package com.melsatra.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.application.NVApp;
import com.melsatra.clientj.webapi.NVKeyManager;
import com.melsatra.common.webapi.pojo.user.NVUserCredential;
import com.melsatra.common.webapi.pojo.user.NVUserToken;

import java.io.IOException;

/**
 * Key manager of the app. The credential and the token are kept as JSON in their own
 * SharedPreferences file, so they survive restarts; the UDID lives elsewhere ("nvconf") and
 * wipeAll leaves it alone.
 */
public class NVClientKeyManager implements NVKeyManager {

    private static final String PREFS_FILE     = "nvkeys";
    private static final String KEY_CREDENTIAL = "credential";
    private static final String KEY_TOKEN      = "token";

    private final NVApp        app;
    private final ObjectMapper mapper = new ObjectMapper();

    public NVClientKeyManager(NVApp app) {
        this.app = app;
    }

    private SharedPreferences getSP() {
        return app.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Returns null when the key is absent or when the stored JSON no longer parses into type; the
     * parse error is only printed.
     */
    private <T> T load(String key, Class<T> type) {
        String json = getSP().getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            return mapper.readValue(json, type);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void store(String key, Object value) {
        try {
            // commit writes to disk before it returns, so a load that follows sees the value; a
            // serialization failure leaves the old value in place.
            getSP().edit().putString(key, mapper.writeValueAsString(value)).commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized NVUserCredential loadUserCredential() {
        return load(KEY_CREDENTIAL, NVUserCredential.class);
    }

    @Override
    public synchronized void storeUserCredential(NVUserCredential credential) {
        store(KEY_CREDENTIAL, credential);
    }

    @Override
    public synchronized NVUserToken loadUserToken() {
        return load(KEY_TOKEN, NVUserToken.class);
    }

    @Override
    public synchronized void storeUserToken(NVUserToken token) {
        store(KEY_TOKEN, token);
    }

    @Override
    public String getClientLocale() {
        return NVBusinessUtilA.getLocale(app);
    }

    @Override
    public synchronized void wipeAll() {
        // Removes both the credential and the token.
        getSP().edit().clear().commit();
    }
}
