/*
 * Describes one phone for push registration, each value under its short JSON key: host, device id
 * udid, locale, time zone, registration id regid, system version, hardware model and push
 * platform.
 */
package com.melsatra.common.webapi.pojo.user;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.melsatra.common.webapi.pojo.NVPushPlatform;

/**
 * One phone registered for push notifications. A user has one per udid.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NVUserPNSInfo {

    @JsonProperty("hostname")
    public String hostname;

    @JsonProperty("udid")
    public String udid;

    @JsonProperty("locale")
    public String locale;

    /**
     * timezone and locale are kept as plain strings, and no format is checked here.
     */
    @JsonProperty("timezone")
    public String timezone;

    @JsonProperty("regid")
    public String regid;

    @JsonProperty("sysver")
    public String systemVersion;

    @JsonProperty("hwmodel")
    public String hardwareModel;

    /**
     * Written as the ordinal of NVPushPlatform.
     */
    @JsonProperty("platform")
    @JsonFormat(shape = JsonFormat.Shape.NUMBER_INT)
    public NVPushPlatform platform;

    public NVUserPNSInfo() {
    }
}
