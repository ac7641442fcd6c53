/*
 * Holds the JSON body returned after creating a user, with keys user, email and pass, filled
 * either by Jackson or by the three-argument constructor.
 */
package com.melsatra.common.webapi.api.pojo.bm.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVRestAPIBMCreateBMUserResponse {
    public NVRestAPIBMCreateBMUserResponse(){}

    /**
     * plaintextPassword is stored in passwordPlaintext, which is serialized as pass.
     */
    public NVRestAPIBMCreateBMUserResponse(String user, String email, String plaintextPassword) {
        this.user = user;
        this.email = email;
        this.passwordPlaintext = plaintextPassword;
    }

    @JsonProperty("user")
    public String user;

    @JsonProperty("email")
    public String email;

    @JsonProperty("pass")
    public String passwordPlaintext;
}
