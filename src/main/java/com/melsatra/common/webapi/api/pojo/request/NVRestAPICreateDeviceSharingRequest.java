/*
 * Bundles a device id, a target user name and an enable flag into a JSON body with the keys
 * "deviceid", "user" and "enable". Unknown keys are skipped on reading.
 */
package com.melsatra.common.webapi.api.pojo.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVRestAPICreateDeviceSharingRequest {

    public NVRestAPICreateDeviceSharingRequest() {
        super();
    }

    public NVRestAPICreateDeviceSharingRequest(Long deviceID, String toUsername, Boolean enable) {
        super();
        this.deviceID = deviceID;
        this.toUsername = toUsername;
        this.enable = enable;
    }

    @JsonProperty(value = "deviceid")
    public Long deviceID;

    /**
     * Serialized as "user", not as "toUsername".
     */
    @JsonProperty(value = "user")
    public String toUsername;

    @JsonProperty(value = "enable")
    public Boolean enable;
    

}
