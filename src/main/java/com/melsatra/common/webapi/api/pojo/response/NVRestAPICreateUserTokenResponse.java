/*
 * Binds the JSON keys token, userid, expires and email to public fields; Jackson builds instances
 * through the empty constructor, while the four-argument one sets all fields directly. A missing
 * key leaves its field null, and unknown keys are ignored.
 */
package com.melsatra.common.webapi.api.pojo.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVRestAPICreateUserTokenResponse {
    @JsonProperty("token")
    public String token;

    @JsonProperty("userid")
    public Long userid;

    @JsonProperty("expires")
    public Long expires;

    @JsonProperty("email")
    public String email;

    public NVRestAPICreateUserTokenResponse() {
    }

    public NVRestAPICreateUserTokenResponse(String token, Long userid, Long expires, String email) {
        this.token = token;
        this.userid = userid;
        this.expires = expires;
        this.email = email;
    }
}
