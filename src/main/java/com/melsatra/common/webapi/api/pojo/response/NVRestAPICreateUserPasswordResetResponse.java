/*
 * Jackson fills next and emailMask from the JSON keys next and emailmask; other keys are ignored,
 * and either field stays null when its key is absent, since both are reference types.
 */
package com.melsatra.common.webapi.api.pojo.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVRestAPICreateUserPasswordResetResponse {

    @JsonProperty("next")
    public Long next;

    @JsonProperty("emailmask")
    public String emailMask;

    public NVRestAPICreateUserPasswordResetResponse() {}

    public NVRestAPICreateUserPasswordResetResponse(Long next, String emailMask) {
        this.next = next;
        this.emailMask = emailMask;
    }
}
