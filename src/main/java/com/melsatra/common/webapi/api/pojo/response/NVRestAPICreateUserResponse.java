/*
 * Binds the JSON keys token, userid and expires to public fields and skips unknown keys; the boxed
 * Long fields stay null rather than zero when a key is missing, so callers must null-check before
 * unboxing.
 */
package com.melsatra.common.webapi.api.pojo.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVRestAPICreateUserResponse {
    @JsonProperty("token")
    public String token;

    @JsonProperty("userid")
    public Long userid;

    @JsonProperty("expires")
    public Long expires;

    public NVRestAPICreateUserResponse() {}

    public NVRestAPICreateUserResponse(String token, Long userid, Long expires) {
        this.token = token;
        this.userid = userid;
        this.expires = expires;
    }
}
