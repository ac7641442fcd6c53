/*
 * Answer of the device-list GET: the "devices" array is read as NVDeviceNode entries. Other keys
 * are ignored, and the field is null when the array is absent.
 */
package com.melsatra.common.webapi.api.pojo.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVRestAPIGetDevicesResponse {

    @JsonProperty("devices")
    public List<NVDeviceNode> devices;

    public NVRestAPIGetDevicesResponse() {}
}
