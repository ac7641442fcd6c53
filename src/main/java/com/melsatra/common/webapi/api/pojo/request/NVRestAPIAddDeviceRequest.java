/*
 * Body of the add-device POST: Jackson writes serialNumber as "sn" and deviceName as "name", and
 * skips any other key on reading. The two-argument constructor fills both fields, while the
 * no-argument one leaves them null.
 */
package com.melsatra.common.webapi.api.pojo.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVRestAPIAddDeviceRequest {

    public NVRestAPIAddDeviceRequest() {
        super();
    }

    public NVRestAPIAddDeviceRequest(String serialNumber, String deviceName) {
        super();
        this.serialNumber = serialNumber;
        this.deviceName = deviceName;
    }

    @JsonProperty(value = "sn")
    public String serialNumber;

    @JsonProperty(value = "name")
    public String deviceName;

}
