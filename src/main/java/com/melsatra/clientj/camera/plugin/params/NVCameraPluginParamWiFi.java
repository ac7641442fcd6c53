/*
 * Used both to set the camera's network and for the entries of its Wi-Fi list. password is only
 * written, never read back from the camera.
 */
package com.melsatra.clientj.camera.plugin.params;

import com.melsatra.clientj.camera.plugin.NVCameraPluginParam;

/**
 * A Wi-Fi network of the camera: its SSID, encryption and signal level (0-100).
 */
public class NVCameraPluginParamWiFi extends NVCameraPluginParam {

    public static enum NVCameraWiFiCryptType {
        OPEN,
        WEP,
        WPA,
        WPA2
    }

    public String ssid;
    public NVCameraWiFiCryptType cryptType;
    public int level;
    public String password;

    public NVCameraPluginParamWiFi() {
    }
}
