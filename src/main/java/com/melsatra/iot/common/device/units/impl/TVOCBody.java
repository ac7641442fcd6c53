/*
 * An Integer rather than an int, so a missing value stays null instead of zero.
 */
package com.melsatra.iot.common.device.units.impl;

import com.melsatra.iot.common.device.units.DeviceMessageBody;

/**
 * Raw TVOC reading (unit 26).
 */
public class TVOCBody extends DeviceMessageBody {
    public Integer value;
}
