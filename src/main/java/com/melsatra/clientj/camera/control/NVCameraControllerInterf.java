/*
 * Implementations take a plugin setting while a stream plays, and callers never wait on the
 * network.
 */
package com.melsatra.clientj.camera.control;

import com.melsatra.clientj.camera.plugin.NVCameraPluginInfo;

/**
 * Command channel of a live stream. Returns at once; the command is sent on another thread.
 */
public interface NVCameraControllerInterf {
    public void writePluginInfo(NVCameraPluginInfo info);
}
