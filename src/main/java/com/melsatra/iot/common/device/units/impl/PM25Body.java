/*
 * One integer read from the key pm25; it is zero when the key is absent.
 */
package com.melsatra.iot.common.device.units.impl;

import com.melsatra.iot.common.device.units.DeviceMessageBody;

/**
 * PM2.5 reading in ug/m3 (unit 21).
 */
public class PM25Body extends DeviceMessageBody {
    public int pm25;
}
