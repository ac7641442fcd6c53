/*
 * A value of 235, for example, means 23.5; it is read from the key temperature.
 */
package com.melsatra.iot.common.device.units.impl;

import com.melsatra.iot.common.device.units.DeviceMessageBody;

/**
 * Raw temperature reading in tenths (unit 22).
 */
public class TemperatureBody extends DeviceMessageBody {
    public int temperature;
}
