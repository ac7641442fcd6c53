package com.melsatra.clientj.camera.plugin;

/**
 * Common type of the parameter classes in plugin.params; each plugin type has its own.
 */
public abstract class NVCameraPluginParam {
}
