/*
 * Per-event notification switches under the keys sp, th and motion, the same keys
 * NVDeviceFunctionSetting uses. Each is one Boolean, null when absent.
 */
package com.melsatra.common.webapi.pojo.device.pns;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Which event types are notified: sound (SP), temperature/humidity (TH) and motion.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NVDevicePNSSettingEvents {

    @JsonProperty("sp")
    public Boolean spEvent;

    @JsonProperty("th")
    public Boolean thEvent;

    @JsonProperty("motion")
    public Boolean motionEvent;

    public NVDevicePNSSettingEvents() {
    }
}
