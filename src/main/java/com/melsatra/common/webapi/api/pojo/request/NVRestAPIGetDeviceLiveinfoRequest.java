/*
 * Holds one device id for a live-info lookup. @JsonIgnore keeps it out of any JSON that Jackson
 * writes or reads for this object.
 */
package com.melsatra.common.webapi.api.pojo.request;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVRestAPIGetDeviceLiveinfoRequest {

    public NVRestAPIGetDeviceLiveinfoRequest() {
        super();
    }

    public NVRestAPIGetDeviceLiveinfoRequest(Long deviceID) {
        super();
        this.deviceID = deviceID;
    }

    @JsonIgnore
    public Long deviceID;
    


}
