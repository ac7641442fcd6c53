/*
 * Wraps one page of NVBMFirmwarePatchInfo records as JSON with total, pgs and pgn counters, built
 * by the four-argument constructor or by Jackson through the empty one.
 */
package com.melsatra.common.webapi.api.pojo.bm.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.melsatra.common.webapi.pojo.bm.NVBMFirmwarePatchInfo;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVRestAPIBMGetFirmwarePatchesResponse {
    public NVRestAPIBMGetFirmwarePatchesResponse() {
    }

    public NVRestAPIBMGetFirmwarePatchesResponse(int total, int pgs, int pgn, List<NVBMFirmwarePatchInfo> patchInfos) {
        this.total = total;
        this.pgs = pgs;
        this.pgn = pgn;
        this.patchInfos = patchInfos;
    }

    @JsonProperty("total")
    public int total;

    @JsonProperty("pgs")
    public int pgs;

    @JsonProperty("pgn")
    public int pgn;

    /**
     * The list field patchInfos travels under the key patches; the constructor stores the given
     * list reference as is.
     */
    @JsonProperty("patches")
    public List<NVBMFirmwarePatchInfo> patchInfos;
}
