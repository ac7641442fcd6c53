/*
 * Gives typed access to a smart switch's relay and timer units: unitTags lists the tags for the
 * DeviceHandler base, and each getter casts the body getBody finds for its tag.
 */
package com.melsatra.iot.products.handler;

import com.melsatra.iot.common.device.units.impl.RTimerBody;
import com.melsatra.iot.common.device.units.impl.STimerBody;
import com.melsatra.iot.common.device.units.impl.SwitchBody;

/**
 * Smart switch: the relay (10:0), two weekly timers (11:0, 11:1) and the delay timer (12:0).
 */
public class SwitchHandler extends DeviceHandler {

    @Override
    protected String[] unitTags() {
        // These strings must match the ones the getters below pass to getBody.
        return new String[] {"10:0", "11:0", "11:1", "12:0"};
    }

    public SwitchBody getSwitch() {
        return (SwitchBody) getBody("10:0");
    }

    public RTimerBody getRtimer0() {
        return (RTimerBody) getBody("11:0");
    }

    public RTimerBody getRtimer1() {
        return (RTimerBody) getBody("11:1");
    }

    public STimerBody getStimer0() {
        return (STimerBody) getBody("12:0");
    }
}
