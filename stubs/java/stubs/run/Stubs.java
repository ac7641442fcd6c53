/*
 * Starts the replacements and stand-ins of stubs/ on this machine's loopback, at the ports that the app's
 * manifest settings name: the cloud REST API, the IoT cloud, S3, the cameras and the smart socket.
 * Used by the tests and the start command; each start begins from the seed data again.
 */
package stubs.run;

import stubs.camera.CameraDevice;
import stubs.iot.IotServer;
import stubs.rest.RestServer;
import stubs.s3.S3Server;
import stubs.socket.SocketDevice;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BiConsumer;

public final class Stubs {

    public static final int REST_PORT = 18080;
    public static final int IOT_PORT = 18081;
    public static final int S3_PORT = 18082;
    public static final int CAMERA_SEARCH_PORT = 18083;
    public static final int SOCKET_PORT = 8182;

    /** The cameras on the LAN: alice's cloud camera and one that nobody owns yet. */
    public static final String[] CAMERAS = { "0509000000000001", "0509000000000003" };

    public static RestServer rest;
    public static IotServer iot;
    public static S3Server s3;
    public static CameraDevice camera;
    public static SocketDevice socket;

    private Stubs() {
    }

    /** Stops whatever runs and starts everything again from the seed. */
    public static synchronized void restart() throws IOException {
        stop();
        rest = new RestServer(new File(RestServer.DEFAULT_SEED));
        rest.start(REST_PORT);
        iot = new IotServer(new File(IotServer.DEFAULT_SEED));
        iot.start(IOT_PORT);
        s3 = new S3Server(new File("stubs/data/s3"));
        s3.start(S3_PORT);
        final RestServer cloud = rest;
        camera = new CameraDevice(CAMERA_SEARCH_PORT, Arrays.asList(CAMERAS), new BiConsumer<String, Map<String, Object>>() {
            @Override
            public void accept(String serial, Map<String, Object> fields) {
                cloud.deviceReport(serial, fields);
            }
        });
        camera.start();
        socket = new SocketDevice();
        socket.start(SOCKET_PORT);
    }

    public static synchronized void stop() {
        if (rest != null) {
            rest.stop();
            iot.stop();
            s3.stop();
            camera.stop();
            socket.stop();
            rest = null;
        }
    }
}
