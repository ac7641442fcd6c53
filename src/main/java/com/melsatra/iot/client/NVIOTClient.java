/*
 * Sends each request to the region's base address plus a path. JSON is written and read by one
 * shared Jackson mapper that ignores unknown keys. Every public call goes through request, which
 * sets headers and timeouts, writes the payload, reads the reply body even on error, and turns the
 * status into an exception. Each call opens and closes its own connection.
 */
package com.melsatra.iot.client;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melsatra.iot.client.exception.NVIOTClientException;
import com.melsatra.iot.client.exception.NVIOTServiceException;
import com.melsatra.iot.client.exception.NVIOTUserAuthFailedException;
import com.melsatra.iot.common.model.NVRegion;
import com.melsatra.iot.common.model.device.DeviceUnits;
import com.melsatra.iot.common.model.device.UnitObj;
import com.melsatra.manager.NVIOTClientKeyManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Client of the IoT cloud of one region. Calls are blocking HTTP requests carrying the app id and
 * the user's name and pass hash; a refused login raises NVIOTUserAuthFailedException, another error
 * status NVIOTServiceException, and a failed connection or unreadable answer NVIOTClientException.
 */
public class NVIOTClient {
    private static final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    /**
     * Applies to both connecting and reading, so one call may block for about 15 seconds at each
     * stage.
     */
    private static final int TIMEOUT_MS = 15000;

    private final NVRegion region;
    private final String ucid;
    private final NVIOTClientKeyManager keyManager;

    NVIOTClient(NVRegion region, String ucid, NVIOTClientKeyManager keyManager) {
        this.region = region;
        this.ucid = ucid;
        this.keyManager = keyManager;
    }

    /**
     * The cloud's clock, in epoch milliseconds.
     */
    public Long getSystemTime() throws NVIOTClientException {
        // path gives a missing node when the reply has no time key, and asLong on that node gives
        // 0, so such a reply reads as 0 instead of failing.
        return request("GET", "iot/time", null).path("time").asLong();
    }

    /**
     * The device's units as last reported; deviceID is the decimal cloud device id.
     */
    public DeviceUnits getDevice(String deviceID) throws NVIOTClientException {
        JsonNode reply = request("GET", "iot/devices/" + deviceID, null);
        try {
            // treeToValue throws a Jackson processing error, which is an IOException, when the
            // reply does not fit DeviceUnits; it is wrapped so callers see one exception type.
            return mapper.treeToValue(reply, DeviceUnits.class);
        } catch (IOException e) {
            throw new NVIOTClientException("unreadable device " + deviceID, e);
        }
    }

    /**
     * Sends unit commands ("set" or "get") to the device.
     */
    public void updateDeviceUnits(String deviceID, List<UnitObj> units) throws NVIOTClientException {
        request("POST", "iot/devices/" + deviceID + "/units", units);
    }

    private JsonNode request(String method, String path, Object payload) throws NVIOTClientException {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(region.getUrl() + path).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("X-IOT-UCID", ucid);
            // Without a key manager the user headers are left out, and the cloud sees only the app
            // id.
            if (keyManager != null) {
                conn.setRequestProperty("X-IOT-User", keyManager.getUsername());
                conn.setRequestProperty("X-IOT-Passhash", keyManager.getPasshash());
            }
            if (payload != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // Writing to the output stream starts the request, so all headers must be set
                // before this line.
                mapper.writeValue(conn.getOutputStream(), payload);
            }
            int status = conn.getResponseCode();
            // From status 400 up the body comes on the error stream, which can be null when there
            // is no body; an empty object then stands in, so the error text reads as empty.
            InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            JsonNode reply = in == null ? mapper.createObjectNode() : mapper.readTree(in);
            // 401 is checked first because NVIOTUserAuthFailedException is the narrower type; a
            // 403 or 500 falls through to the general check below.
            if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
                throw new NVIOTUserAuthFailedException(status, reply.path("error").asText());
            }
            if (status >= 400) {
                throw new NVIOTServiceException(status, reply.path("error").asText());
            }
            return reply;
        } catch (IOException e) {
            throw new NVIOTClientException(method + " " + path + " failed", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
