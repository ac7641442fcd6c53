package com.melsatra.iot.common.device.units.impl;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.melsatra.iot.common.device.units.DeviceMessageBody;

/**
 * Work mode of a PIR sensor, 0 or 1 (unit 18).
 */
public class WorkModeBody extends DeviceMessageBody {
    // The screen sends the work mode as an IndicatorBody, so its "status" is read as the mode too.
    @JsonAlias("status")
    public int workMode;
}
