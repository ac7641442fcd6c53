/*
 * Holds a device id and a message body. Both are marked @JsonIgnore, so Jackson leaves them out of
 * any JSON it writes or reads for this object.
 */
package com.melsatra.common.webapi.api.pojo.request;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVRestAPICreateMessageToDeviceRequest {

    public NVRestAPICreateMessageToDeviceRequest() {
        super();
    }

    public NVRestAPICreateMessageToDeviceRequest(Long deviceID, String body) {
        super();
        this.deviceID = deviceID;
        this.body = body;
    }

    @JsonIgnore
    public Long deviceID;
    
    @JsonIgnore
    public String body;
    


}
