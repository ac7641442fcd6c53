/*
 * Read from the openinfo GET. Only the "CF" key is mapped, into currentFirmware, and every other
 * key the server sends is dropped.
 */
package com.melsatra.common.webapi.api.pojo.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The open facts about a device that any signed-in user who knows its ID may read before adding it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NVRestAPIGetDeviceOpenInfoResponse {

    @JsonProperty("CF")
    public String currentFirmware;

    public NVRestAPIGetDeviceOpenInfoResponse() {}
}
