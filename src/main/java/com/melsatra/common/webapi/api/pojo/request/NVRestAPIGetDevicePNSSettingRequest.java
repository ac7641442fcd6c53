/*
 * Holds one device id for a PNS-setting lookup. @JsonIgnore keeps it out of any JSON that Jackson
 * writes or reads for this object.
 */
package com.melsatra.common.webapi.api.pojo.request;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVRestAPIGetDevicePNSSettingRequest {

    public NVRestAPIGetDevicePNSSettingRequest() {
        super();
    }

    public NVRestAPIGetDevicePNSSettingRequest(Long deviceID) {
        super();
        this.deviceID = deviceID;
    }

    @JsonIgnore
    public Long deviceID;
    


}
