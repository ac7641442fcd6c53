/*
 * Carries the fields for updating a BM user, mapped by Jackson like the create request but with an
 * enable flag in place of the user field. Because enable is a primitive boolean, JSON without that
 * key deserializes as false, a missing appid gives 0, and unknown keys are ignored.
 */
package com.melsatra.common.webapi.api.pojo.bm.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.melsatra.common.webapi.pojo.bm.NVBMPermission;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVRestAPIBMUpdateBMUserRequest {
    @JsonProperty("appid")
    public long              appID;
    @JsonProperty("email")
    public String            email;
    @JsonProperty("note")
    public String            note;

    @JsonProperty("enable")
    public boolean           enable;

    @JsonProperty("permissions")
    public List<NVBMPermission> permissions;
}
