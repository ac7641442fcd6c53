/*
 * Carries the audio switch, written and read as "audioOn" in the plugin's param JSON.
 */
package com.melsatra.clientj.camera.plugin.params;

import com.melsatra.clientj.camera.plugin.NVCameraPluginParam;

/**
 * Camera audio on or off.
 */
public class NVCameraPluginParamAudio extends NVCameraPluginParam {
    public boolean audioOn;

    public NVCameraPluginParamAudio(boolean audioOn) {
        this.audioOn = audioOn;
    }
}
