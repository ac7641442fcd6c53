/*
 * Reports the outcome of a full firmware upgrade test as JSON with a size count and a list of
 * NVBMFirmwareUpgradeTestIssue entries; Jackson fills it through the empty constructor.
 */
package com.melsatra.common.webapi.api.pojo.bm.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.melsatra.common.webapi.pojo.bm.NVBMFirmwareUpgradeTestIssue;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVRestAPIBMCreateFullFirmwareUpgradeTestResponse {
    public NVRestAPIBMCreateFullFirmwareUpgradeTestResponse() {
    }

    public NVRestAPIBMCreateFullFirmwareUpgradeTestResponse(int size, List<NVBMFirmwareUpgradeTestIssue> issues) {
        this.size = size;
        this.issues = issues;
    }

    /**
     * size is a primitive int, so a body without this key leaves it 0.
     */
    @JsonProperty("size")
    public int size;

    @JsonProperty("issues")
    public List<NVBMFirmwareUpgradeTestIssue> issues;
}
