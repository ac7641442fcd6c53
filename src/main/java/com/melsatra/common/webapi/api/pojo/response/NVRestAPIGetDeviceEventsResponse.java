/*
 * Answer of the device-events GET: the "events" array becomes a list of NVDeviceEvent. Other keys
 * are skipped, and the list stays null when the key is missing.
 */
package com.melsatra.common.webapi.api.pojo.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.melsatra.common.webapi.pojo.device.NVDeviceEvent;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVRestAPIGetDeviceEventsResponse {

    @JsonProperty("events")
    public List<NVDeviceEvent> events;

    public NVRestAPIGetDeviceEventsResponse() {}
}
