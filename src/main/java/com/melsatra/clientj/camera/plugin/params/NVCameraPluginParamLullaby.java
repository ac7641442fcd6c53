/*
 * Carries the song choice as "song", using the constant's name. A null name leaves the key out
 * when written, and a missing key reads back as null.
 */
package com.melsatra.clientj.camera.plugin.params;

import com.melsatra.clientj.camera.plugin.NVCameraPluginParam;

/**
 * A song for the camera's speaker to play.
 */
public class NVCameraPluginParamLullaby extends NVCameraPluginParam {

    public static enum NVCameraPluginLullabyName {
        SONG1,
        SONG2,
        SONG3
    }

    public NVCameraPluginLullabyName name;

    public NVCameraPluginParamLullaby(NVCameraPluginLullabyName name) {
        this.name = name;
    }
}
