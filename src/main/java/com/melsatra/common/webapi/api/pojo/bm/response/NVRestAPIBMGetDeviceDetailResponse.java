/*
 * Describes one device as JSON with short upper-case keys, each mapped by @JsonProperty onto a
 * descriptively named public field; the thirteen-argument constructor fills every field, and
 * Jackson uses the empty constructor when reading.
 */
package com.melsatra.common.webapi.api.pojo.bm.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVRestAPIBMGetDeviceDetailResponse {
    public NVRestAPIBMGetDeviceDetailResponse(){
    }

    /**
     * Parameter names differ from fields in two places, cver going to currentVersion and tver to
     * newestVersion; argument order must match the signature because many are Strings that the
     * compiler cannot tell apart.
     */
    public NVRestAPIBMGetDeviceDetailResponse(long ID, String serial, String name, boolean online, String cver, String tver, String serverToConnect, long lastConnectTime, String lastConnectedServer, String lanAddr, String publicAddr, String upnpAddr, long appID) {
        this.ID = ID;
        this.serial = serial;
        this.name = name;
        this.online = online;
        this.currentVersion = cver;
        this.newestVersion = tver;
        this.serverToConnect = serverToConnect;
        this.lastConnectTime = lastConnectTime;
        this.lastConnectedServer = lastConnectedServer;
        this.lanAddr = lanAddr;
        this.publicAddr = publicAddr;
        this.upnpAddr = upnpAddr;
        this.appID = appID;
    }

    @JsonProperty("DID")
    public long ID;

    @JsonProperty("DSN")
    public String serial;

    @JsonProperty("DN")
    public String name;

    @JsonProperty("OE")
    public boolean online;

    @JsonProperty("CF")
    public String currentVersion;

    @JsonProperty("NF")
    public String newestVersion;

    @JsonProperty("SA")
    public String serverToConnect;

    /**
     * lastConnectTime is a primitive long, so an absent LC key reads back as 0.
     */
    @JsonProperty("LC")
    public long lastConnectTime;

    @JsonProperty("LS")
    public String lastConnectedServer;

    @JsonProperty("LA")
    public String lanAddr;

    @JsonProperty("PA")
    public String publicAddr;

    @JsonProperty("UA")
    public String upnpAddr;

    @JsonProperty("AID")
    public long appID;
}
