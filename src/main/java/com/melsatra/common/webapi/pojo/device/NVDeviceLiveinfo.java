/*
 * Holds live device state under short JSON names. Every field is boxed, so a key absent from the
 * reply stays null, and NVDeviceNode.mergeLiveInfo relies on that by copying only non-null fields.
 * upgradeState is read as an integer ordinal of NVDeviceFirmwareUpgradeState.
 */
package com.melsatra.common.webapi.pojo.device;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVDeviceLiveinfo {
    @JsonProperty("addr")
    public String address;

    @JsonProperty("audio")
    public Boolean audio;

    @JsonProperty("version")
    public String currentFirmware;

    @JsonProperty("flip")
    public Boolean flip;

    @JsonProperty("key")
    public String key;

    @JsonProperty("light")
    public Boolean light;

    @JsonProperty("nversion")
    public String newestFirmware;

    @JsonProperty("online")
    public Boolean online;

    @JsonProperty("sdcard")
    public Boolean sdcard;

    @JsonProperty("server")
    public String server;

    @JsonProperty("unread")
    public Integer unread;

    @JsonProperty("upgrade")
    @JsonFormat(shape = JsonFormat.Shape.NUMBER_INT)
    public NVDeviceFirmwareUpgradeState upgradeState;

    @JsonProperty("wifisl")
    public Integer wifiSL;

    @JsonProperty("ssid")
    public String wifiSSID;

}
