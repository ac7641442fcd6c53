/*
 * Body of the signed-in POST that registers a push-notification entry: the NVUserPNSInfo goes
 * under "pnsinfo" and the app version text under "cversion". There is only a no-argument
 * constructor, so callers set both public fields.
 */
package com.melsatra.common.webapi.api.pojo.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.melsatra.common.webapi.pojo.user.NVUserPNSInfo;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVRestAPICreateUserPNSInfoRequest {

    public NVRestAPICreateUserPNSInfoRequest() {
        super();
    }

    @JsonProperty(value = "pnsinfo")
    public NVUserPNSInfo userPNSInfo;

    /**
     * Version name and code of the app, such as "1.2(5)".
     */
    @JsonProperty(value = "cversion")
    public String clientVersion;

}
