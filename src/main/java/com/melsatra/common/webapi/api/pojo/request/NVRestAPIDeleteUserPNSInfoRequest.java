/*
 * Holds one udid string, which @JsonIgnore excludes from JSON. The class has only the implicit
 * no-argument constructor.
 */
package com.melsatra.common.webapi.api.pojo.request;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVRestAPIDeleteUserPNSInfoRequest {

    @JsonIgnore
    public String udid;
}
