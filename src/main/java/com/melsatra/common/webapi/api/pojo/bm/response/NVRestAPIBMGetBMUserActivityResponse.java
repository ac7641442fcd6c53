/*
 * Wraps one page of NVBMUserActivity records as JSON together with total, pgs and pgn counters;
 * the constructor takes them in that order, and Jackson uses the empty constructor when reading.
 */
package com.melsatra.common.webapi.api.pojo.bm.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.melsatra.common.webapi.pojo.bm.NVBMUserActivity;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVRestAPIBMGetBMUserActivityResponse {
    public NVRestAPIBMGetBMUserActivityResponse(){}

    public NVRestAPIBMGetBMUserActivityResponse(int total, int pgs, int pgn, List<NVBMUserActivity> activities) {
        this.total = total;
        this.pgs = pgs;
        this.pgn = pgn;
        this.activities = activities;
    }

    @JsonProperty("total")
    public int total;

    @JsonProperty("pgs")
    public int pgs;

    @JsonProperty("pgn")
    public int pgn;

    /**
     * The Java field is activities but the JSON key is the singular activity.
     */
    @JsonProperty("activity")
    public List<NVBMUserActivity> activities;
}
