/*
 * Version description bound from the keys level, ucid, vcode and vname; every field is a reference
 * type and only the implicit constructor exists, so absent keys stay null.
 */
package com.melsatra.common.webapi.pojo.client;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVClientVersion {

    @JsonProperty("level")
    public Integer level;

    @JsonProperty("ucid")
    public String ucid;

    @JsonProperty("vcode")
    public Integer vcode;
    
    @JsonProperty("vname")
    public String vname;

}
