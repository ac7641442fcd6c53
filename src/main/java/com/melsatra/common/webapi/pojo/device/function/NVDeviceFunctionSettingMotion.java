/*
 * Holds one switch for motion detection under the key on. It is a Boolean, so a missing key stays
 * null instead of becoming false.
 */
package com.melsatra.common.webapi.pojo.device.function;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Whether the device watches for motion events.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NVDeviceFunctionSettingMotion {

    @JsonProperty("on")
    public Boolean on;

    public NVDeviceFunctionSettingMotion() {
    }
}
