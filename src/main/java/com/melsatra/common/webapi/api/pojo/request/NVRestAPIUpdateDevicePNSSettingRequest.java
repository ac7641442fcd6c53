/*
 * Wraps an NVDevicePNSSetting under the JSON key "dpns". The device id is @JsonIgnore and is never
 * serialized, and unknown keys are skipped on reading.
 */
package com.melsatra.common.webapi.api.pojo.request;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.melsatra.common.webapi.pojo.device.pns.NVDevicePNSSetting;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVRestAPIUpdateDevicePNSSettingRequest {

    public NVRestAPIUpdateDevicePNSSettingRequest() {
        super();
    }

    public NVRestAPIUpdateDevicePNSSettingRequest(Long deviceID, NVDevicePNSSetting setting) {
        super();
        this.deviceID = deviceID;
        // The parameter is named setting but is stored in the field pnsSetting.
        this.pnsSetting = setting;
    }

    @JsonIgnore
    public Long deviceID;

    @JsonProperty(value = "dpns")
    public NVDevicePNSSetting pnsSetting;
    


}
