/*
 * Pairs a file name, read from the JSON key name, with its url; the Java field is filename but the
 * wire name is name, so a rename must keep the annotation.
 */
package com.melsatra.common.webapi.pojo.bm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVBMDeviceLogsGeneral {

    @JsonProperty("name")
    public String filename;

    @JsonProperty("url")
    public String url;

    public NVBMDeviceLogsGeneral() {
    }

    public NVBMDeviceLogsGeneral(String filename, String url) {
        this.filename = filename;
        this.url = url;
    }

}
