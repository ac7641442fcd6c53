/*
 * Sign-in body, sent both when the user signs in and when the HTTP client renews a refused token.
 * On renewal the fields come from the stored credential, the client's UDID and the key manager's
 * locale. The fields are written under "user", "pass", "udid" and "locale", and unknown keys are
 * skipped on reading.
 */
package com.melsatra.common.webapi.api.pojo.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVRestAPICreateUserTokenRequest {

    public NVRestAPICreateUserTokenRequest() {
        super();
    }

    public NVRestAPICreateUserTokenRequest(String username, String passhash, String udid, String locale) {
        super();
        this.username = username;
        this.passhash = passhash;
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

    @JsonProperty(value = "udid")
    public String udid;

    @JsonProperty(value = "locale")
    public String locale;

}
