/*
 * Holds the session token, its user id and its expiry under the keys token, userid and expires.
 */
package com.melsatra.common.webapi.pojo.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The session token from createUser or createUserToken. expires is in milliseconds since the epoch.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NVUserToken {

    @JsonProperty("token")
    public String token;

    @JsonProperty("userid")
    public Long userid;

    @JsonProperty("expires")
    public Long expires;

    public NVUserToken() {
    }

    /**
     * Builds a token in one step. Jackson reads JSON through the empty constructor and the public
     * fields instead.
     */
    public NVUserToken(String token, Long userid, Long expires) {
        this.token = token;
        this.userid = userid;
        this.expires = expires;
    }
}
