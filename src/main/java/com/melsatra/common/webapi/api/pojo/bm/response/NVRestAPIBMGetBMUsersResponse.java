/*
 * Wraps one page of NVBMUserInfo entries with total, pgs and pgn counters as JSON; Jackson builds
 * it through the empty constructor and ignores unknown keys.
 */
package com.melsatra.common.webapi.api.pojo.bm.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.melsatra.common.webapi.pojo.bm.NVBMUserInfo;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVRestAPIBMGetBMUsersResponse {
    public NVRestAPIBMGetBMUsersResponse(){}

    public NVRestAPIBMGetBMUsersResponse(int total, int pgs, int pgn, List<NVBMUserInfo> users) {
        this.total = total;
        this.pgs = pgs;
        this.pgn = pgn;
        this.users = users;
    }

    @JsonProperty("total")
    public int total;

    @JsonProperty("pgs")
    public int pgs;

    @JsonProperty("pgn")
    public int pgn;

    /**
     * Serialized under bmusers, not users, so clients must read that key.
     */
    @JsonProperty("bmusers")
    public List<NVBMUserInfo> users;
}
