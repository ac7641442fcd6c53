/*
 * Answer of the device function GET: the object under "function" is read into functionSetting, and
 * every other key in the answer is ignored.
 */
package com.melsatra.common.webapi.api.pojo.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.melsatra.common.webapi.pojo.device.function.NVDeviceFunctionSetting;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVRestAPIGetDeviceFunctionSettingResponse {

    @JsonProperty("function")
    public NVDeviceFunctionSetting functionSetting;

    public NVRestAPIGetDeviceFunctionSettingResponse() {}
}
