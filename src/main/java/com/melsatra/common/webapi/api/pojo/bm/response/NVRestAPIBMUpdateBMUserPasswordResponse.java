/*
 * Carries a password back to the caller as JSON under the key pass, set by the one-argument
 * constructor or by Jackson.
 */
package com.melsatra.common.webapi.api.pojo.bm.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVRestAPIBMUpdateBMUserPasswordResponse {
    public NVRestAPIBMUpdateBMUserPasswordResponse(){}

    public NVRestAPIBMUpdateBMUserPasswordResponse(String password) {
        this.password = password;
    }

    @JsonProperty("pass")
    public String password;
}
