/*
 * Binds device parameters from the short JSON keys AID, CF, DK, MD, NF, OE and SA; appID and
 * online are primitives, so absent keys give 0 and false, and unknown keys are ignored.
 */
package com.melsatra.common.webapi.pojo.device;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVDeviceParams {

    @JsonProperty("AID")
    public long appID;

    @JsonProperty("CF")
    public String currentFirmware;

    @JsonProperty("DK")
    public String desKey;

    @JsonProperty("MD")
    public String md5sum;

    @JsonProperty("NF")
    public String newestFirmware;

    @JsonProperty("OE")
    public boolean online;

    @JsonProperty("SA")
    public String serverToConnect;
}
