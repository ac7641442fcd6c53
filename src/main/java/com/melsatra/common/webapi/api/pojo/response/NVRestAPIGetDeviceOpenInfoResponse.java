package com.melsatra.common.webapi.api.pojo.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The open (public) facts about a device that anyone who knows its ID may read before adding it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NVRestAPIGetDeviceOpenInfoResponse {

    @JsonProperty("CF")
    public String currentFirmware;

    public NVRestAPIGetDeviceOpenInfoResponse() {}

    public NVRestAPIGetDeviceOpenInfoResponse(String currentFirmware) {
        this.currentFirmware = currentFirmware;
    }
}
