/*
 * Both calls take the target node each time, so one sender can serve any camera. Because they
 * block on the network, callers must run them on a thread that can wait.
 */
package com.melsatra.clientj.camera.control;

import com.melsatra.clientj.camera.plugin.NVCameraPluginInfo;
import com.melsatra.clientj.camera.plugin.params.NVCameraPluginParamWiFi;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;

import java.util.List;

/**
 * Sends one command to a camera outside a stream. Blocks while sending.
 */
public interface NVCameraShortMessageSenderInterf {
    public void sendSetPluginInfo(NVDeviceNode node, NVCameraPluginInfo info);

    /** The Wi-Fi networks the camera sees, or null when it cannot be reached. */
    public List<NVCameraPluginParamWiFi> getWiFiList(NVDeviceNode node);
}
