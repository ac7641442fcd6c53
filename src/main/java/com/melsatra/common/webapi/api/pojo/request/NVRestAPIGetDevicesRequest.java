/*
 * Parameters of the device-list GET. The enums only restrict the choices: the constructors copy
 * each constant's key text into the public String fields, and the client places those strings in
 * the query as type= and v=. Both fields are JsonIgnore, so none of this is ever written into a
 * JSON body.
 */
package com.melsatra.common.webapi.api.pojo.request;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVRestAPIGetDevicesRequest {

    /**
     * Defaults to the owned devices, version "v1".
     */
    public NVRestAPIGetDevicesRequest() {
        super();
        this.type = NVGetDevicesCallType.owned.key;
        this.version = NVGetDevicesCallVersion.v1.key;
    }

    /**
     * type and version must not be null, because their keys are read directly.
     */
    public NVRestAPIGetDevicesRequest(NVGetDevicesCallType type, NVGetDevicesCallVersion version) {
        super();
        this.type = type.key;
        this.version = version.key;
    }

    public static enum NVGetDevicesCallType {
        owned("owned"), shared("shared");

        /**
         * Private, yet readable by the enclosing class's constructors, which copy it into the
         * public type field. Each key text matches its constant's name.
         */
        private String key;

        private NVGetDevicesCallType(String key) {
            this.key = key;
        }
    }

    public static enum NVGetDevicesCallVersion {
        v1("v1");

        /**
         * Copied into the version field by the constructors; v1 is the only choice.
         */
        private String key;

        private NVGetDevicesCallVersion(String key) {
            this.key = key;
        }
    }

    /**
     * Stores the key string, either "owned" or "shared", rather than the enum constant.
     */
    @JsonIgnore
    public String type;

    @JsonIgnore
    public String version;
}
