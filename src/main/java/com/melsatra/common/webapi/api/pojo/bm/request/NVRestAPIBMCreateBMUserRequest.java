/*
 * Carries the fields for creating a BM user, mapped to JSON keys by Jackson annotations; unknown
 * keys are ignored when deserializing. A missing appid leaves appID at 0 because it is a primitive
 * long, and permissions stays null when that key is absent.
 */
package com.melsatra.common.webapi.api.pojo.bm.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.melsatra.common.webapi.pojo.bm.NVBMPermission;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVRestAPIBMCreateBMUserRequest {
    @JsonProperty("appid")
    public long              appID;
    @JsonProperty("email")
    public String            email;
    @JsonProperty("note")
    public String            note;
    @JsonProperty("user")
    public String            user;
    @JsonProperty("permissions")
    public List<NVBMPermission> permissions;
}
