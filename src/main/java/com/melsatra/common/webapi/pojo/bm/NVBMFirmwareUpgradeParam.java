/*
 * Holds two version strings under the JSON keys old and new; new is a Java keyword, so the wire
 * names must come from the annotations rather than the field names.
 */
package com.melsatra.common.webapi.pojo.bm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVBMFirmwareUpgradeParam {
    @JsonProperty("old")
    public String oldVersion;

    @JsonProperty("new")
    public String newVersion;

    public NVBMFirmwareUpgradeParam() {
    }

    public NVBMFirmwareUpgradeParam(String oldVersion, String newVersion) {
        this.oldVersion = oldVersion;
        this.newVersion = newVersion;
    }
}
