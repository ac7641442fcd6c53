/*
 * Fields written under "user", "code" and "pass" as the body of the anonymous PUT to
 * users/password. There is no constructor, so callers fill the public fields directly.
 */
package com.melsatra.common.webapi.api.pojo.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Second step of a password reset: the code from the reset mail and the new password hash.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NVRestAPIUpdateUserPasswordWithCodeRequest {

    @JsonProperty(value = "user")
    public String username;

    @JsonProperty(value = "code")
    public String code;

    @JsonProperty(value = "pass")
    public String passhash;

}
