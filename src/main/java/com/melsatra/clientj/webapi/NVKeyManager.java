/*
 * Storage contract the web API client relies on for sign-in state. The load methods report
 * "nothing stored" as null, and wipeAll clears the credential and the token together.
 */
package com.melsatra.clientj.webapi;

import com.melsatra.common.webapi.pojo.user.NVUserCredential;
import com.melsatra.common.webapi.pojo.user.NVUserToken;

/**
 * Keeps the signed-in user's credential and session token for the web API client.
 */
public interface NVKeyManager {

    /**
     * Returns null when no user is signed in.
     */
    NVUserCredential loadUserCredential();

    void storeUserCredential(NVUserCredential credential);

    /**
     * Returns null when no token is stored.
     */
    NVUserToken loadUserToken();

    void storeUserToken(NVUserToken token);

    /**
     * The locale sent with account requests, such as "en".
     */
    String getClientLocale();

    /**
     * Forgets the credential and the token (logout).
     */
    void wipeAll();
}
