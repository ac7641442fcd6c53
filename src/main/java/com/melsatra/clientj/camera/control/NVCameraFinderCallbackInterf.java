/*
 * Four notifications of one search: its start, each device found, its end, and a configuration
 * success with serial and code.
 */
package com.melsatra.clientj.camera.control;

import com.melsatra.common.webapi.pojo.device.NVDeviceNode;

/**
 * Results of a camera search; may be called on any thread.
 */
public interface NVCameraFinderCallbackInterf {
    public void onSearchStart();

    public void onSearchEnd();

    public void onConfigSucc(String sn, String verificationCode);

    public void onDeviceFound(NVDeviceNode node);
}
