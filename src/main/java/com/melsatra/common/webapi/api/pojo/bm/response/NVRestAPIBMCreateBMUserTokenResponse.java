/*
 * Holds a token response as JSON with token, userid, expires, email and a list of NVBMPermission
 * objects, built either by the five-argument constructor or by Jackson through the empty
 * constructor.
 */
package com.melsatra.common.webapi.api.pojo.bm.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.melsatra.common.webapi.pojo.bm.NVBMPermission;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVRestAPIBMCreateBMUserTokenResponse {
    public NVRestAPIBMCreateBMUserTokenResponse() {
    }

    /**
     * Arguments are stored as given, so permissions keeps the caller's list reference; userid and
     * expires are boxed Long and may be null.
     */
    public NVRestAPIBMCreateBMUserTokenResponse(String token, Long userid, Long expires, String email, List<NVBMPermission> permissions) {
        this.token = token;
        this.userid = userid;
        this.expires = expires;
        this.email = email;
        this.permissions = permissions;
    }

    @JsonProperty("token")
    public String token;

    @JsonProperty("userid")
    public Long userid;

    @JsonProperty("expires")
    public Long expires;

    @JsonProperty("email")
    public String email;

    @JsonProperty("permissions")
    public List<NVBMPermission> permissions;
}
