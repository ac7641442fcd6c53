/*
 * Carries the flip switch as "flipOn". A missing key in the camera's JSON reads as false.
 */
package com.melsatra.clientj.camera.plugin.params;

import com.melsatra.clientj.camera.plugin.NVCameraPluginParam;

/**
 * Image flip on or off.
 */
public class NVCameraPluginParamFlip extends NVCameraPluginParam {
    public boolean flipOn;

    public NVCameraPluginParamFlip(boolean flipOn) {
        this.flipOn = flipOn;
    }
}
