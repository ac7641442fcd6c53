/*
 * Body of the anonymous sign-up POST to users: account name, password hash, email, device UDID and
 * locale, written under the keys "user", "pass", "email", "udid" and "locale". Sending it creates
 * the account but stores no token, so a separate token request is still needed to sign in.
 */
package com.melsatra.common.webapi.api.pojo.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVRestAPICreateUserRequest {

    public NVRestAPICreateUserRequest() {
        super();
    }

    public NVRestAPICreateUserRequest(String username, String passhash, String email, String udid, String locale) {
        super();
        this.username = username;
        this.passhash = passhash;
        this.email = email;
        this.udid = udid;
        this.locale = locale;
    }

    @JsonProperty(value = "user")
    public String username;

    /**
     * MD5 hex of the password, never the password itself.
     */
    @JsonProperty(value = "pass")
    public String passhash;

    @JsonProperty(value = "email")
    public String email;

    @JsonProperty(value = "udid")
    public String udid;

    @JsonProperty(value = "locale")
    public String locale;

}
