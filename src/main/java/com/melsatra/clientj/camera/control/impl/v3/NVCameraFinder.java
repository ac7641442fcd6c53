/*
 * Runs one search per startSearch on a new daemon thread and passes the results to the callback
 * from that thread. stop and the search thread share the stopped flag and the socket. stop sets
 * the flag and closes the socket, which makes a blocked connect or read fail, and the thread then
 * returns without further callbacks.
 */
package com.melsatra.clientj.camera.control.impl.v3;

import com.melsatra.clientj.camera.control.NVCameraFinderCallbackInterf;
import com.melsatra.clientj.camera.control.NVCameraFinderInterf;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;

import java.io.IOException;
import java.net.Socket;
import java.util.List;

/**
 * Searches on its own thread and reports start, each camera found and the end to its callback.
 */
public class NVCameraFinder implements NVCameraFinderInterf {
    private final NVCameraFinderCallbackInterf callback;
    /**
     * volatile, so the search thread sees a stop made on another thread.
     */
    private volatile boolean stopped = false;
    private final Socket socket = new Socket();

    public NVCameraFinder(NVCameraFinderCallbackInterf callback) {
        this.callback = callback;
    }

    @Override
    public void startSearch(final int timeoutSeconds, final List<String> serialNumbers) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onSearchStart();
                try {
                    List<NVDeviceNode> nodes = NVCameraConnection.search(serialNumbers, timeoutSeconds, socket);
                    // Cameras are reported only after the whole search returns, not as each line
                    // arrives.
                    for (NVDeviceNode node : nodes) {
                        if (stopped) {
                            return;
                        }
                        callback.onDeviceFound(node);
                    }
                } catch (IOException e) {
                    // After stop, an IOException is the result of the closed socket, so it is not
                    // printed.
                    if (!stopped) {
                        e.printStackTrace();
                    }
                }
                if (!stopped) {
                    callback.onSearchEnd();
                }
            }
        }, "camera-search");
        // A daemon thread, so a running search does not keep the JVM from exiting.
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void stop() {
        stopped = true;
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
