/*
 * One integer read from the key battery; for example, 80 means 80 percent.
 */
package com.melsatra.iot.common.device.units.impl;

import com.melsatra.iot.common.device.units.DeviceMessageBody;

/**
 * Battery level in percent (unit 14).
 */
public class BatteryBody extends DeviceMessageBody {
    public int battery;
}
