/*
 * Wraps one page of NVBMDeviceInfo records as JSON; the constructor's total, pgs and pgn arguments
 * land in totalCount, pageSize and pageNumber, which keep those short JSON keys.
 */
package com.melsatra.common.webapi.api.pojo.bm.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.melsatra.common.webapi.pojo.bm.NVBMDeviceInfo;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVRestAPIBMQueryDevicesResponse {
    public NVRestAPIBMQueryDevicesResponse(){}

    public NVRestAPIBMQueryDevicesResponse(int total, int pgs, int pgn, List<NVBMDeviceInfo> devices) {
        this.totalCount = total;
        this.pageSize = pgs;
        this.pageNumber = pgn;
        this.devices = devices;
    }

    @JsonProperty("total")
    public int totalCount;

    @JsonProperty("pgs")
    public int pageSize;

    @JsonProperty("pgn")
    public int pageNumber;

    /**
     * Jackson fills this through the empty constructor, and unknown keys in the body are ignored.
     */
    @JsonProperty("devices")
    public List<NVBMDeviceInfo> devices;
}
