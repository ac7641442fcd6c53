/*
 * One integer read from the key value; it is zero when the key is absent.
 */
package com.melsatra.iot.common.device.units.impl;

import com.melsatra.iot.common.device.units.DeviceMessageBody;

/**
 * Raw formaldehyde reading (unit 25).
 */
public class FormaldehydeBody extends DeviceMessageBody {
    public int value;
}
