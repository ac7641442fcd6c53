/*
 * Answer of the device push-setting GET: the object under the "dpns" key fills pnsSetting, and
 * anything else is ignored.
 */
package com.melsatra.common.webapi.api.pojo.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.melsatra.common.webapi.pojo.device.pns.NVDevicePNSSetting;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVRestAPIGetDevicePNSSettingResponse {

    @JsonProperty("dpns")
    public NVDevicePNSSetting pnsSetting;

    public NVRestAPIGetDevicePNSSettingResponse() {}
}
