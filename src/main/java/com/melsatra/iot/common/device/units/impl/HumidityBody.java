/*
 * A value of 456, for example, means 45.6; it is read from the key humidity.
 */
package com.melsatra.iot.common.device.units.impl;

import com.melsatra.iot.common.device.units.DeviceMessageBody;

/**
 * Raw humidity reading in tenths (unit 23).
 */
public class HumidityBody extends DeviceMessageBody {
    public int humidity;
}
