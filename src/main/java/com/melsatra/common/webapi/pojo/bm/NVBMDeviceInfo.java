/*
 * Maps a device record's short JSON keys DID, DSN, DN, UN, OE, CF and AID to readable fields and
 * back. ID, online and appID are primitives, so absent keys give 0 or false rather than null;
 * unknown keys are ignored.
 */
package com.melsatra.common.webapi.pojo.bm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVBMDeviceInfo {

    @JsonProperty("DID")
    public long ID;

    @JsonProperty("DSN")
    public String serial;

    @JsonProperty("DN")
    public String name;

    @JsonProperty("UN")
    public String ownerName;

    @JsonProperty("OE")
    public boolean online;

    @JsonProperty("CF")
    public String currentVersion;

    @JsonProperty("AID")
    public long appID;

    public NVBMDeviceInfo() {
    }

    /**
     * The deviceID and deviceName parameters are stored in the fields ID and name.
     */
    public NVBMDeviceInfo(long deviceID, String serial, String deviceName, String ownerName,
                          boolean online, String currentVersion, long appID) {
        this.ID = deviceID;
        this.serial = serial;
        this.name = deviceName;
        this.ownerName = ownerName;
        this.online = online;
        this.currentVersion = currentVersion;
        this.appID = appID;
    }
}
