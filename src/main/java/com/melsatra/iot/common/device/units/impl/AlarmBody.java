/*
 * A single flag read from the key on; it is false when the key is absent.
 */
package com.melsatra.iot.common.device.units.impl;

import com.melsatra.iot.common.device.units.DeviceMessageBody;

/**
 * Alarm state of a PIR sensor (unit 13).
 */
public class AlarmBody extends DeviceMessageBody {
    public boolean on;
}
