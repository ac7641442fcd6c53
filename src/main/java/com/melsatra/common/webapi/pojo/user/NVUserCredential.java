/*
 * Carries the user id, name, pass hash and e-mail under the keys userid, user, pass and email.
 */
package com.melsatra.common.webapi.pojo.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The signed-in account as the key manager keeps it. passhash is the MD5 hex of the password.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NVUserCredential {

    @JsonProperty("userid")
    public Long userid;

    @JsonProperty("user")
    public String username;

    @JsonProperty("pass")
    public String passhash;

    @JsonProperty("email")
    public String email;

    public NVUserCredential() {
    }

    /**
     * Builds a filled record in one step. Jackson reads JSON through the no-argument constructor
     * and the public fields instead.
     */
    public NVUserCredential(Long userid, String username, String passhash, String email) {
        this.userid = userid;
        this.username = username;
        this.passhash = passhash;
        this.email = email;
    }
}
