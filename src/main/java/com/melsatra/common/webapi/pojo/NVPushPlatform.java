/*
 * Enumerates push platforms; UNKNOWN comes first, so its ordinal is 0.
 */
package com.melsatra.common.webapi.pojo;

public enum NVPushPlatform {
    UNKNOWN,
    APNS,
    APNS_SANDBOX,
    ADM,
    GCM,
    BAIDU,
    WNS,
    MPNS
}
