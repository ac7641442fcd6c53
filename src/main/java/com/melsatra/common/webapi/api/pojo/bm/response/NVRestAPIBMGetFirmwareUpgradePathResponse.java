/*
 * Returns a list of NVBMFirmwareUpgradePathNode values as JSON under the key path; Jackson builds
 * it through the empty constructor and skips unknown keys.
 */
package com.melsatra.common.webapi.api.pojo.bm.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.melsatra.common.webapi.pojo.bm.NVBMFirmwareUpgradePathNode;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVRestAPIBMGetFirmwareUpgradePathResponse {
    public NVRestAPIBMGetFirmwareUpgradePathResponse() {
    }

    public NVRestAPIBMGetFirmwareUpgradePathResponse(List<NVBMFirmwareUpgradePathNode> nodes) {
        this.nodes = nodes;
    }

    /**
     * The field name nodes differs from the JSON key path.
     */
    @JsonProperty("path")
    public List<NVBMFirmwareUpgradePathNode> nodes;
}
