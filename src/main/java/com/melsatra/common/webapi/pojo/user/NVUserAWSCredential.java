/*
 * Holds a key id, its secret and a session token read from the short keys keyid, secret and token.
 * expires is a Long and stays null when its key is missing.
 */
package com.melsatra.common.webapi.pojo.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Temporary storage credentials. expires is in milliseconds since the epoch.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NVUserAWSCredential {

    @JsonProperty("keyid")
    public String keyID;

    @JsonProperty("secret")
    public String keySecret;

    @JsonProperty("token")
    public String token;

    @JsonProperty("expires")
    public Long expires;

    public NVUserAWSCredential() {
    }
}
