/*
 * Holds one sharing id, not a device id. @JsonIgnore keeps it out of any JSON that Jackson writes
 * or reads for this object.
 */
package com.melsatra.common.webapi.api.pojo.request;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVRestAPIDeleteDeviceSharingRequest {

    public NVRestAPIDeleteDeviceSharingRequest() {
        super();
    }

    public NVRestAPIDeleteDeviceSharingRequest(Long sharingID) {
        super();
        this.sharingID = sharingID;
    }

    @JsonIgnore
    public Long sharingID;
    


}
