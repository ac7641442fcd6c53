/*
 * Returns a list of NVBMDeviceLogsGeneral entries plus an expires value as JSON; Jackson fills it
 * through the empty constructor and ignores unknown keys.
 */
package com.melsatra.common.webapi.api.pojo.bm.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.melsatra.common.webapi.pojo.bm.NVBMDeviceLogsGeneral;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVRestAPIBMGetDeviceGeneralLogsResponse {
    public NVRestAPIBMGetDeviceGeneralLogsResponse(){}

    public NVRestAPIBMGetDeviceGeneralLogsResponse(List<NVBMDeviceLogsGeneral> logs, long expires) {
        this.logs = logs;
        this.expires = expires;
    }

    @JsonProperty("logs")
    public List<NVBMDeviceLogsGeneral> logs;

    /**
     * Primitive long, so a missing expires key leaves 0.
     */
    @JsonProperty("expires")
    public long expires;
}
