/*
 * Static entry that hands out v3 implementations of the camera interfaces: a new finder bound to
 * the given callback, and a new short message sender.
 */
package com.melsatra.clientj.camera;

import com.melsatra.clientj.camera.control.NVCameraFinderCallbackInterf;
import com.melsatra.clientj.camera.control.NVCameraFinderInterf;
import com.melsatra.clientj.camera.control.NVCameraShortMessageSenderInterf;
import com.melsatra.clientj.camera.control.impl.v3.NVCameraFinder;
import com.melsatra.clientj.camera.control.impl.v3.NVCameraShortMessageSender;
import com.melsatra.clientj.webapi.NVKeyManager;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;

/**
 * Entry of the camera client: the LAN finder and the sender of commands outside a stream.
 */
public class NVCameraControlFactory {
    public static void init(NVKeyManager keyManager) {
    }

    public static NVCameraFinderInterf getCameraFinder(NVCameraFinderCallbackInterf callback) {
        return new NVCameraFinder(callback);
    }

    /**
     * Null for a node without a serial number.
     */
    public static NVCameraShortMessageSenderInterf getShortMessageSender(NVDeviceNode node) {
        // The node is only checked here and not kept. The sender takes the node again on every
        // call, and its lookups need a serial.
        if (node == null || node.serialNumber == null) {
            return null;
        }
        return new NVCameraShortMessageSender();
    }
}
