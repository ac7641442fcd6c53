/*
 * User record bound to the short JSON keys UID, UN, EM, AID, EE, LL, NE and PE, with unknown keys
 * ignored. The permission list travels as ordinal integers through NVBMPermission. The primitive
 * fields userID, appID, enable and lastLogin default to 0 or false when their key is absent.
 */
package com.melsatra.common.webapi.pojo.bm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVBMUserInfo {

    @JsonProperty("UID")
    public long userID;

    @JsonProperty("UN")
    public String username;

    @JsonProperty("EM")
    public String email;

    @JsonProperty("AID")
    public long appID;

    @JsonProperty("EE")
    public boolean enable;

    @JsonProperty("LL")
    public long lastLogin;

    @JsonProperty("NE")
    public String note;

    @JsonProperty("PE")
    public List<NVBMPermission> permissions;

    public NVBMUserInfo() {
    }

    public NVBMUserInfo(long userID, String username, String email, long appID, boolean enable, long lastLogin, String note,
                        List<NVBMPermission> permissions) {
        this.userID = userID;
        this.username = username;
        this.email = email;
        this.appID = appID;
        this.enable = enable;
        this.lastLogin = lastLogin;
        this.note = note;
        this.permissions = permissions;
    }
}
