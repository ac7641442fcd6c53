/*
 * Holds a delay and the switch command run when it ends. For example, 30 minutes is 1800 seconds
 * and is stored as 180.
 */
package com.melsatra.iot.common.device.units.impl;

import com.melsatra.iot.common.device.units.DeviceMessageBody;
import com.melsatra.iot.common.device.units.DeviceMessageUnit;

/**
 * One-shot delay timer of a switch (unit 12): when the delay runs out the action is applied.
 */
public class STimerBody extends DeviceMessageBody {
    /** Delay in 10-second units; 0 means no delay. */
    public int trigger;
    public DeviceMessageUnit actionUnit = new DeviceMessageUnit("10:0", new SwitchBody());
}
