/*
 * Jackson maps a JSON reply's code and expires keys onto these public fields through the empty
 * constructor, and any other key is ignored instead of raising an error.
 */
package com.melsatra.common.webapi.api.pojo.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVRestAPICreateDeviceSharingCodeResponse {

    @JsonProperty("code")
    public String code;

    @JsonProperty("expires")
    public Long expires;

    public NVRestAPICreateDeviceSharingCodeResponse() {}

    public NVRestAPICreateDeviceSharingCodeResponse(String code, Long expires) {
        this.code = code;
        this.expires = expires;
    }
}
