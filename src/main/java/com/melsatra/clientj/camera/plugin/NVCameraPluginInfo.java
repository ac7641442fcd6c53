/*
 * Pairs a plugin type with its parameter. writePlugin goes by the parameter's class, while
 * readPlugin sets both from the type name.
 */
package com.melsatra.clientj.camera.plugin;

/**
 * One camera feature setting ("plugin"): its type and the parameter that goes with it.
 */
public class NVCameraPluginInfo {

    public static enum NVCameraPluginType {
        PTZ,
        FLIP,
        LIGHT,
        AUDIO,
        LULLABY,
        WIFI
    }

    public NVCameraPluginType type;

    public NVCameraPluginParam param;

    public NVCameraPluginInfo() {
    }
}
