/*
 * Stores a credential type as its string key and defaults to t10 when built with no argument. The
 * typed constructor limits callers to the three enum keys.
 */
package com.melsatra.common.webapi.api.pojo.request;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVRestAPIGetAWSCredentialRequest {

    public NVRestAPIGetAWSCredentialRequest() {
        super();
        this.type = NVGetAWSCredentialType.t10.key;
    }

    public NVRestAPIGetAWSCredentialRequest(NVGetAWSCredentialType type) {
        super();
        // Passing a null type throws NullPointerException here, because its key is read directly.
        this.type = type.key;
    }

   @JsonIgnore
    public String type;

    public static enum NVGetAWSCredentialType {
        t10("t10"),
        t11("t11"),
        t20("t20")
        ;

        private NVGetAWSCredentialType(String key) {
            this.key = key;
        }

        /**
         * The key is private, but the enclosing class can still read it because nested types share
         * private access.
         */
        private String key;

    }
}
