package com.melsatra.clientj.camera.control;

import java.util.List;

/**
 * Looks for cameras on the LAN and reports them to its callback.
 */
public interface NVCameraFinderInterf {
    /**
     * Gives up after timeoutSeconds without an answer; serialNumbers null means every camera.
     */
    public void startSearch(int timeoutSeconds, List<String> serialNumbers);

    /**
     * No callback comes after this.
     */
    public void stop();
}
