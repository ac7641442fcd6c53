/*
 * One integer read from the key co2; it is zero when the key is absent.
 */
package com.melsatra.iot.common.device.units.impl;

import com.melsatra.iot.common.device.units.DeviceMessageBody;

/**
 * Raw CO2 reading (unit 20).
 */
public class CO2Body extends DeviceMessageBody {
    public int co2;
}
