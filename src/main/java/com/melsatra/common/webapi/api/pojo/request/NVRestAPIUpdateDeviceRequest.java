/*
 * Carries a new device name under the JSON key "name". The device id is @JsonIgnore and stays out
 * of the body, and unknown keys are skipped on reading.
 */
package com.melsatra.common.webapi.api.pojo.request;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVRestAPIUpdateDeviceRequest {

    public NVRestAPIUpdateDeviceRequest() {
        super();
    }

    /**
     * The name comes first and the device id second, which is the opposite order from the field
     * declarations below.
     */
    public NVRestAPIUpdateDeviceRequest(String deviceName, Long deviceID) {
        super();
        this.name = deviceName;
        this.deviceID = deviceID;
    }

    @JsonProperty(value = "name")
    public String name;

    @JsonIgnore
    public Long deviceID;

}
