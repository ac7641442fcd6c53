/*
 * Pairs a device id with an event id. Both are @JsonIgnore, so Jackson neither writes nor reads
 * them, and the object carries no JSON fields of its own.
 */
package com.melsatra.common.webapi.api.pojo.request;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVRestAPIDeleteDeviceEventRequest {

    public NVRestAPIDeleteDeviceEventRequest() {
        super();
    }

    public NVRestAPIDeleteDeviceEventRequest(Long deviceID, Long eventID) {
        super();
        this.deviceID = deviceID;
        this.eventID = eventID;
    }

    @JsonIgnore
    public Long deviceID;
    
    @JsonIgnore
    public Long eventID;
    


}
