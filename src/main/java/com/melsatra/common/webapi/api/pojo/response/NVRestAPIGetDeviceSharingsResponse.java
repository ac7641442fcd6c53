/*
 * Answer of the device sharings GET: the "sharings" array becomes a list of NVDeviceSharing, and
 * it stays null if the key is missing.
 */
package com.melsatra.common.webapi.api.pojo.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.melsatra.common.webapi.pojo.sharing.NVDeviceSharing;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVRestAPIGetDeviceSharingsResponse {

    @JsonProperty("sharings")
    public List<NVDeviceSharing> sharings;

    public NVRestAPIGetDeviceSharingsResponse() {}
}
