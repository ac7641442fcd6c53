/*
 * Keeps the app id and the key manager in static fields that init sets. getClient copies their
 * current values into each new client, so clients built earlier keep the old values.
 */
package com.melsatra.iot.client;

import com.melsatra.iot.common.model.NVRegion;
import com.melsatra.manager.NVIOTClientKeyManager;

/**
 * Hands out IoT clients. init sets the app id and the credentials shared by all clients; it may be
 * called again, and clients made afterwards use the new values.
 */
public class NVIOTClientFactory {
    private static final NVIOTClientFactory instance = new NVIOTClientFactory();
    private static String ucid;
    private static NVIOTClientKeyManager keyManager;

    private NVIOTClientFactory() {
    }

    public static NVIOTClientFactory getInstance() {
        return instance;
    }

    public static synchronized void init(String ucid, NVIOTClientKeyManager keyManager) {
        NVIOTClientFactory.ucid = ucid;
        NVIOTClientFactory.keyManager = keyManager;
    }

    public synchronized NVIOTClient getClient(NVRegion region) {
        // Before init has run, both values are null, and a null key manager makes the client leave
        // out the user headers.
        return new NVIOTClient(region, ucid, keyManager);
    }
}
