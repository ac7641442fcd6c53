/*
 * Carries a sharing id, which @JsonIgnore excludes from JSON, and an enable flag that is written
 * and read under the key "enable". Unknown keys are skipped on reading.
 */
package com.melsatra.common.webapi.api.pojo.request;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVRestAPIUpdateDeviceSharingRequest {

    public NVRestAPIUpdateDeviceSharingRequest() {
        super();
    }

    public NVRestAPIUpdateDeviceSharingRequest(Long sharingID, Boolean enable) {
        super();
        this.sharingID = sharingID;
        this.enable = enable;
    }

    /**
     * This is a sharing id rather than a device id, and it only ever reaches this object through
     * the two-argument constructor or direct assignment.
     */
    @JsonIgnore
    public Long sharingID;

    @JsonProperty(value = "enable")
    public Boolean enable;
    


}
