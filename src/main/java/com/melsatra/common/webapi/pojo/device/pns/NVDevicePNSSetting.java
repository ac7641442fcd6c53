/*
 * Bundles a device's three notification settings under the keys email, mobile and events. Each
 * part is read separately and stays null when its key is missing.
 */
package com.melsatra.common.webapi.pojo.device.pns;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * How a device's events are notified: by e-mail, on the phone, and for which events.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NVDevicePNSSetting {

    @JsonProperty("email")
    public NVDevicePNSSettingEmail emailSetting;

    @JsonProperty("mobile")
    public NVDevicePNSSettingMobile mobileSetting;

    @JsonProperty("events")
    public NVDevicePNSSettingEvents eventsSetting;

    public NVDevicePNSSetting() {
    }
}
