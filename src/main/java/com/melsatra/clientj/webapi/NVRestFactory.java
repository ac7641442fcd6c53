/*
 * Holds one process-wide REST client and key manager in static fields, built by init from the key
 * manager and the UCID and UDID values. Until init runs, both getters return null; each later init
 * call replaces the client with a fresh NVHTTPRestClient.
 */
package com.melsatra.clientj.webapi;

import com.melsatra.clientj.webapi.httpclient.NVHTTPRestClient;

public class NVRestFactory {
    private static NVKeyManager keyManager;
    private static String       UCID;
    private static String       UDID;
    private static NVRestClient restClient;

    public static void init(NVKeyManager keyManager, String UCID, String UDID) {
        NVRestFactory.keyManager  = keyManager;
        NVRestFactory.UCID        = UCID;
        NVRestFactory.UDID        = UDID;
        NVRestFactory.restClient  = new NVHTTPRestClient(UCID, UDID, keyManager);
    }

    public static NVKeyManager getKeyManager() {
        return keyManager;
    }

    public static NVRestClient getRestClient() {
        return restClient;
    }
}
