/*
 * Groups one device's three detection settings under the short JSON keys motion, sp and th. A
 * group missing from the JSON stays null, so readers must check each one before using it.
 */
package com.melsatra.common.webapi.pojo.device.function;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The detection functions of a device: motion, sound (SP) and temperature/humidity (TH).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NVDeviceFunctionSetting {

    @JsonProperty("motion")
    public NVDeviceFunctionSettingMotion motionSetting;

    @JsonProperty("sp")
    public NVDeviceFunctionSettingSP spSetting;

    @JsonProperty("th")
    public NVDeviceFunctionSettingTH thSetting;

    public NVDeviceFunctionSetting() {
    }
}
