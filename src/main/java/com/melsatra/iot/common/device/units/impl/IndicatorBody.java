/*
 * One integer read from the key status; what it means depends on the indicator index in the unit
 * tag.
 */
package com.melsatra.iot.common.device.units.impl;

import com.melsatra.iot.common.device.units.DeviceMessageBody;

/**
 * Setting of a PIR indicator (unit 17): 0/1 for beep, tone and LED2, an entry index for bell and LED1.
 */
public class IndicatorBody extends DeviceMessageBody {
    public int status;
}
