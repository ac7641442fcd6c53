/*
 * Plain holder for a pan/tilt step, written as four param keys. Missing keys read back as false
 * and 0.
 */
package com.melsatra.clientj.camera.plugin.params;

import com.melsatra.clientj.camera.plugin.NVCameraPluginParam;

/**
 * One pan/tilt step: left (else right) by leftDegree, up (else down) by upDegree. A degree of 0
 * leaves that axis still.
 */
public class NVCameraPluginParamPTZ extends NVCameraPluginParam {
    public boolean left;
    public int     leftDegree;
    public boolean up;
    public int     upDegree;

    public NVCameraPluginParamPTZ() {
    }
}
