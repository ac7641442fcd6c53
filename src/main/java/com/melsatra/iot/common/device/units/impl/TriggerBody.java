/*
 * Wraps one nested unit command under the key unit; it stays null when the key is missing.
 */
package com.melsatra.iot.common.device.units.impl;

import com.melsatra.iot.common.device.units.DeviceMessageBody;
import com.melsatra.iot.common.device.units.DeviceMessageUnit;

/**
 * Action a PIR sensor runs on an alarm or a low battery (unit 15).
 */
public class TriggerBody extends DeviceMessageBody {
    public DeviceMessageUnit unit;
}
