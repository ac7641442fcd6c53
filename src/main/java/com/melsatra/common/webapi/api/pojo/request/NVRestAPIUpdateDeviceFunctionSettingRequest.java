/*
 * Wraps a function setting under the JSON key "function". The device id is @JsonIgnore and stays
 * out of the body, and unknown keys are skipped when reading.
 */
package com.melsatra.common.webapi.api.pojo.request;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.melsatra.common.webapi.pojo.device.function.NVDeviceFunctionSetting;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVRestAPIUpdateDeviceFunctionSettingRequest {

    public NVRestAPIUpdateDeviceFunctionSettingRequest() {
        super();
    }

    public NVRestAPIUpdateDeviceFunctionSettingRequest(Long deviceID, NVDeviceFunctionSetting functionSetting) {
        super();
        this.deviceID = deviceID;
        // Stores the given reference, so later changes to that setting object also show up here.
        this.functionSetting = functionSetting;
    }

    @JsonIgnore
    public Long deviceID;

    @JsonProperty(value = "function")
    public NVDeviceFunctionSetting functionSetting;
    


}
