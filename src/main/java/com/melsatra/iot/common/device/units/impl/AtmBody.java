/*
 * A value of 10132, for example, means 1013.2 hPa; it is read from the key atm.
 */
package com.melsatra.iot.common.device.units.impl;

import com.melsatra.iot.common.device.units.DeviceMessageBody;

/**
 * Air pressure in tenths of hPa (unit 24).
 */
public class AtmBody extends DeviceMessageBody {
    public int atm;
}
