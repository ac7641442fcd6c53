/*
 * Body of the signed-in PUT to user, holding only the new password hash under "pass". Once the
 * server accepts it, the client copies the same hash into the stored credential.
 */
package com.melsatra.common.webapi.api.pojo.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVRestAPIUpdateUserRequest {

    public NVRestAPIUpdateUserRequest() {
        super();
    }

    public NVRestAPIUpdateUserRequest(String passhash) {
        super();
        this.passhash = passhash;
    }

    /**
     * MD5 hex of the new password.
     */
    @JsonProperty(value = "pass")
    public String passhash;

}
