/*
 * Answer of the client-update GET: the object under the "client" key becomes clientVersion, and
 * any other key is ignored.
 */
package com.melsatra.common.webapi.api.pojo.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.melsatra.common.webapi.pojo.client.NVClientVersion;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVRestAPIGetClientUpdateResponse {

    @JsonProperty("client")
    public NVClientVersion clientVersion;

    public NVRestAPIGetClientUpdateResponse() {}
}
