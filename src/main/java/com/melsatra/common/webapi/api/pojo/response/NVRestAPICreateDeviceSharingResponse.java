/*
 * Carries one number read from the JSON key sharingid; extra keys are ignored, and a missing key
 * leaves sharingID null because it is a boxed Long.
 */
package com.melsatra.common.webapi.api.pojo.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVRestAPICreateDeviceSharingResponse {
    @JsonProperty("sharingid")
    public Long sharingID;

    public NVRestAPICreateDeviceSharingResponse() {}

    public NVRestAPICreateDeviceSharingResponse(Long sharingID) {
        this.sharingID = sharingID;
    }


}
