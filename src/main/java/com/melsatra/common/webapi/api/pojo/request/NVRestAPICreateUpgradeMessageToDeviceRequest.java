/*
 * Holds one device id for an upgrade-message call. @JsonIgnore keeps the id out of any JSON that
 * Jackson writes or reads for this object.
 */
package com.melsatra.common.webapi.api.pojo.request;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVRestAPICreateUpgradeMessageToDeviceRequest {

    public NVRestAPICreateUpgradeMessageToDeviceRequest() {
        super();
    }

    public NVRestAPICreateUpgradeMessageToDeviceRequest(Long deviceID) {
        super();
        this.deviceID = deviceID;
    }

    @JsonIgnore
    public Long deviceID;
    


}
