/*
 * Carries the light switch as "lightOn". A missing key in the camera's JSON reads as false.
 */
package com.melsatra.clientj.camera.plugin.params;

import com.melsatra.clientj.camera.plugin.NVCameraPluginParam;

/**
 * Night light on or off.
 */
public class NVCameraPluginParamLight extends NVCameraPluginParam {
    public boolean lightOn;

    public NVCameraPluginParamLight(boolean lightOn) {
        this.lightOn = lightOn;
    }
}
