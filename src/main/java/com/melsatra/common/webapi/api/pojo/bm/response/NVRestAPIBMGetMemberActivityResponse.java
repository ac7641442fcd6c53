/*
 * Wraps a list of NVBMMemberActivity records as JSON under the key activity, filled by the
 * constructor or by Jackson.
 */
package com.melsatra.common.webapi.api.pojo.bm.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.melsatra.common.webapi.pojo.bm.NVBMMemberActivity;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVRestAPIBMGetMemberActivityResponse {
    public NVRestAPIBMGetMemberActivityResponse(){}

    public NVRestAPIBMGetMemberActivityResponse(List<NVBMMemberActivity> activities) {
        this.activities = activities;
    }

    @JsonProperty("activity")
    List<NVBMMemberActivity> activities;
}
