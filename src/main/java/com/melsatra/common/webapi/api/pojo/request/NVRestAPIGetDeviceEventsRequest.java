/*
 * Describes an event-list query for one device. Order and version are stored as plain strings
 * taken from their enums, and they default to "inc" and "v1"; deviceID, from and limit stay null
 * unless they are set. Every field is @JsonIgnore, so none of them appears in JSON that Jackson
 * writes or reads.
 */
package com.melsatra.common.webapi.api.pojo.request;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVRestAPIGetDeviceEventsRequest {

    public NVRestAPIGetDeviceEventsRequest() {
        super();
        this.order = NVGetDeviceEventsCallOrder.inc.key;
        this.version = NVGetDeviceEventsCallVersion.v1.key;
    }

    public NVRestAPIGetDeviceEventsRequest(Long deviceID, NVGetDeviceEventsCallOrder order, Long from, Long limit, NVGetDeviceEventsCallVersion version) {
        super();
        this.deviceID = deviceID;
        // Passing null for order or version throws NullPointerException when its key is read.
        this.order = order.key;
        this.from = from;
        this.limit = limit;
        this.version = version.key;
    }

    public static enum NVGetDeviceEventsCallOrder {
        inc("inc"), desc("desc");

        private String key;

        private NVGetDeviceEventsCallOrder(String key) {
            this.key = key;
        }
    }

    public static enum NVGetDeviceEventsCallVersion {
        v1("v1");

        private String key;

        private NVGetDeviceEventsCallVersion(String key) {
            this.key = key;
        }
    }
    
    @JsonIgnore
    public String order;

    @JsonIgnore
    public String version;
    
    @JsonIgnore
    public Long deviceID;
    
    @JsonIgnore
    public Long from;
    
    @JsonIgnore
    public Long limit;
}
