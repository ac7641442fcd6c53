/*
 * Turns a server address name into a region, and gives each region its base URL from the app
 * config.
 */
package com.melsatra.iot.common.model;

import com.melsatra.application.NVAppConfig;

/**
 * Region of the IoT cloud a device is served from, named by the device's server address ("SA").
 */
public enum NVRegion {
    CN;

    /**
     * Matches the name case-insensitively. A null, blank or unknown name gives the default region CN.
     */
    public static NVRegion fromName(String name) {
        if (name != null) {
            for (NVRegion region : values()) {
                // The name is trimmed before comparing, so " cn " matches CN; since CN is the only
                // constant, every input yields CN.
                if (region.name().equalsIgnoreCase(name.trim())) {
                    return region;
                }
            }
        }
        return CN;
    }

    /**
     * Base address of the region's IoT cloud, ending with "/"; every region is served from the
     * iot_url setting.
     */
    public String getUrl() {
        return NVAppConfig.IOT_URL;
    }
}
