/*
 * One sharing entry: the sharing id, the user name the device is shared with (under the key user),
 * and whether the sharing is enabled.
 */
package com.melsatra.common.webapi.pojo.sharing;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One device shared with another user, as listed by getDeviceSharings.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NVDeviceSharing {

    @JsonProperty("sharingid")
    public Long sharingID;

    @JsonProperty("user")
    public String toUsername;

    @JsonProperty("enable")
    public Boolean enable;

    public NVDeviceSharing() {
    }
}
