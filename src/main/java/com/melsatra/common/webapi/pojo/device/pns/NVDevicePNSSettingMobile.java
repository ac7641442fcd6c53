/*
 * The phone push notification switch of a device: a single Boolean under the key on, null when
 * absent.
 */
package com.melsatra.common.webapi.pojo.device.pns;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVDevicePNSSettingMobile {

    @JsonProperty("on")
    public Boolean on;

    public NVDevicePNSSettingMobile() {
    }
}
