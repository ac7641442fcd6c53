/*
 * Body of the first, anonymous password-reset POST. It carries only the account name under the
 * JSON key "user", and unknown keys are skipped when it is read back.
 */
package com.melsatra.common.webapi.api.pojo.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVRestAPICreateUserPasswordResetRequest {

    public NVRestAPICreateUserPasswordResetRequest() {
        super();
    }

    public NVRestAPICreateUserPasswordResetRequest(String username) {
        super();
        this.username = username;
    }

    @JsonProperty(value = "user")
    public String username;

}
