/*
 * The e-mail notification setting of a device: up to two addresses, addr1 and addr2, and an on
 * switch. Unset values stay null.
 */
package com.melsatra.common.webapi.pojo.device.pns;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVDevicePNSSettingEmail {

    @JsonProperty("addr1")
    public String emailAddr1;

    @JsonProperty("addr2")
    public String emailAddr2;

    @JsonProperty("on")
    public Boolean on;

    public NVDevicePNSSettingEmail() {
    }
}
