/*
 * Pairs weekly offsets with the switch command run at each one. For example, Monday 08:00 UTC is
 * 115200 seconds after Sunday 00:00 and is stored as 11520.
 */
package com.melsatra.iot.common.device.units.impl;

import com.melsatra.iot.common.device.units.DeviceMessageBody;
import com.melsatra.iot.common.device.units.DeviceMessageUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * Weekly repeat timer of a switch (unit 11): the action is applied at each offset every week.
 */
public class RTimerBody extends DeviceMessageBody {
    /** Offsets in 10-second units from Sunday 00:00 UTC, one per weekday; empty means off. */
    public List<Integer> triggers = new ArrayList<Integer>();
    /**
     * Defaults to tag 10:0 with a switch body that is off.
     */
    public DeviceMessageUnit actionUnit = new DeviceMessageUnit("10:0", new SwitchBody());
}
