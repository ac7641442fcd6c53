/*
 * One flag read from the key on; it is false when the key is absent.
 */
package com.melsatra.iot.common.device.units.impl;

import com.melsatra.iot.common.device.units.DeviceMessageBody;

/**
 * Relay state of a switch (unit 10).
 */
public class SwitchBody extends DeviceMessageBody {
    public boolean on;
}
