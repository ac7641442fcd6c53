/*
 * Holds a device id and a version string taken from the enum's key, which is "v1" by default. Both
 * are @JsonIgnore, so neither one enters JSON that Jackson writes or reads.
 */
package com.melsatra.common.webapi.api.pojo.request;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVRestAPIGetDeviceSharingsRequest {

    public NVRestAPIGetDeviceSharingsRequest() {
        super();
        this.version = NVGetDeviceSharingsCallVersion.v1.key;
    }

    public NVRestAPIGetDeviceSharingsRequest(Long deviceID, NVGetDeviceSharingsCallVersion version) {
        super();
        this.deviceID = deviceID;
        // Passing a null version throws NullPointerException here, because its key is read
        // directly.
        this.version = version.key;
    }

    public static enum NVGetDeviceSharingsCallVersion {
        v1("v1");

        private String key;

        private NVGetDeviceSharingsCallVersion(String key) {
            this.key = key;
        }
    }
    
    @JsonIgnore
    public String version;
    
    @JsonIgnore
    public Long deviceID;
}
