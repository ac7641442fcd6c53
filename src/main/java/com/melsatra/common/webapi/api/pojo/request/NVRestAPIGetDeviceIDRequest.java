/*
 * Carries the serial number for the device-ID lookup. The field is JsonIgnore because the client
 * puts it, URL-encoded, into the path devices/serial/{serial} instead of a body.
 */
package com.melsatra.common.webapi.api.pojo.request;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVRestAPIGetDeviceIDRequest {

    public NVRestAPIGetDeviceIDRequest() {
        super();
    }

    public NVRestAPIGetDeviceIDRequest(String serialNumber) {
        super();
        this.serialNumber = serialNumber;
    }

    @JsonIgnore
    public String serialNumber;

}
