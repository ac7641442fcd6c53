/*
 * Member record mapped from the short JSON keys UID, UN, EM and AID; ID and appID are primitive
 * longs, so a missing key reads as 0, while username and email stay null.
 */
package com.melsatra.common.webapi.pojo.bm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVBMMemberInfo {

    @JsonProperty("UID")
    public long ID;

    @JsonProperty("UN")
    public String username;

    @JsonProperty("EM")
    public String email;

    @JsonProperty("AID")
    public long appID;

    public NVBMMemberInfo() {
    }

    public NVBMMemberInfo(long id, String username, String email, long appID) {
        this.ID = id;
        this.username = username;
        this.email = email;
        this.appID = appID;
    }
}
