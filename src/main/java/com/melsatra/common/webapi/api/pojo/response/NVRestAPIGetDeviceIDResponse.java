/*
 * Reads deviceid and hasowner from a JSON reply; hasOwner is a primitive boolean, so an absent key
 * yields false, whereas an absent deviceid leaves deviceID null.
 */
package com.melsatra.common.webapi.api.pojo.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVRestAPIGetDeviceIDResponse {

    @JsonProperty("deviceid")
    public Long deviceID;

    @JsonProperty("hasowner")
    public boolean hasOwner;

    public NVRestAPIGetDeviceIDResponse() {}

    public NVRestAPIGetDeviceIDResponse(Long deviceID, boolean hasOwner) {
        this.deviceID = deviceID;
        this.hasOwner = hasOwner;
    }
}
