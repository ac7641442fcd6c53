/*
 * Holds account data under the short JSON keys i, p and a, which map to accountID, permissions and
 * appID, and unknown keys are ignored. The permission list travels as integers because of
 * NVBMPermission's shape setting.
 */
package com.melsatra.common.webapi.pojo.bm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVBMAccountMeta {
    public static final long ROOT_APP_ID = 1;

    @JsonProperty("i")
    public long accountID;

    @JsonProperty("p")
    public List<NVBMPermission> permissions;

    @JsonProperty("a")
    public long appID;

    public NVBMAccountMeta() {
    }

    public NVBMAccountMeta(long accountID, List<NVBMPermission> permissions, long appID) {
        this.accountID = accountID;
        this.permissions = permissions;
        this.appID = appID;
    }

}
