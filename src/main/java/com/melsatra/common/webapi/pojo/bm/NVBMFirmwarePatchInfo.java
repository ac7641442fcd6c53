/*
 * An empty Jackson target: it has no fields and sets ignoreUnknown, so any JSON object reads into
 * it without error.
 */
package com.melsatra.common.webapi.pojo.bm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Back-office list entry. The app reads none of its fields, so unknown keys are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NVBMFirmwarePatchInfo {

    public NVBMFirmwarePatchInfo() {
    }
}
