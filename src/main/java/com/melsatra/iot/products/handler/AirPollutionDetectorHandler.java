/*
 * Lists the detector's two unit tags and returns each body cast to its class, or null before any
 * units have been read.
 */
package com.melsatra.iot.products.handler;

import com.melsatra.iot.common.device.units.impl.FormaldehydeBody;
import com.melsatra.iot.common.device.units.impl.TVOCBody;

/**
 * Air quality detector: formaldehyde (25:0) and TVOC (26:0).
 */
public class AirPollutionDetectorHandler extends DeviceHandler {

    @Override
    protected String[] unitTags() {
        return new String[] {"25:0", "26:0"};
    }

    public FormaldehydeBody getFormaldehyde() {
        // DeviceMessageBody maps tag type 25 to FormaldehydeBody, so this cast holds.
        return (FormaldehydeBody) getBody("25:0");
    }

    public TVOCBody getTVOC() {
        return (TVOCBody) getBody("26:0");
    }
}
