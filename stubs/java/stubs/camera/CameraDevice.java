/*
 * Plain stand-in for the IP cameras on the LAN, for tests and the start command. One object plays
 * one or more cameras (by serial) on 127.0.0.1:
 * - the search port given answers the app's camera search (one JSON line per camera, with the
 *   stream port this object chose);
 * - the stream port streams small generated JPEG images as video (live, or replay from a start time
 *   with frames stamped from that time, ending with an SD "played to end" report), applies and
 *   reports plugin settings (PTZ, flip, light, audio, lullaby, Wi-Fi), reports its switches and
 *   accepts talk and quality changes.
 * Wire format: see com.melsatra.clientj.camera.control.impl.v3.NVCameraConnectHelper.
 * An optional cloud-report callback gets (serial, live-info fields by JSON name) when a camera comes
 * online ("OE", "WD", "WL") and when its Wi-Fi changes ("WD", "WL").
 */
package stubs.camera;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;

public class CameraDevice {
    /** How far back the SD card holds recordings. */
    static final long SD_SPAN_MILLIS = 7L * 24 * 3600 * 1000;

    private static final byte TYPE_JSON = 'J';
    private static final byte TYPE_VIDEO = 'V';

    private final int searchPort;
    private final Map<String, CameraState> cameras = new LinkedHashMap<String, CameraState>();
    private final BiConsumer<String, Map<String, Object>> cloudReport;
    private final ObjectMapper json = new ObjectMapper();

    private ServerSocket    searchServer;
    private ServerSocket    streamServer;
    private ExecutorService pool;
    private final List<Socket> open = new ArrayList<Socket>();

    private static final int FRAME_INTERVAL_MILLIS = 200;
    private volatile int replaySeconds = 20;

    public CameraDevice(int searchPort, Collection<String> serials, BiConsumer<String, Map<String, Object>> cloudReport) {
        this.searchPort = searchPort;
        for (String serial : serials) {
            cameras.put(serial, new CameraState(serial));
        }
        this.cloudReport = cloudReport;
    }

    public CameraDevice(int searchPort, String... serials) {
        this(searchPort, Arrays.asList(serials), null);
    }

    public synchronized void start() throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        searchServer = new ServerSocket();
        searchServer.setReuseAddress(true);
        searchServer.bind(new InetSocketAddress(loopback, searchPort));
        streamServer = new ServerSocket(0, 50, loopback);
        pool = Executors.newCachedThreadPool();
        pool.execute(new Runnable() {
            @Override
            public void run() {
                acceptLoop(searchServer, true);
            }
        });
        pool.execute(new Runnable() {
            @Override
            public void run() {
                acceptLoop(streamServer, false);
            }
        });
        for (CameraState cam : cameras.values()) {
            Map<String, Object> fields = new LinkedHashMap<String, Object>();
            fields.put("OE", Boolean.TRUE);
            fields.put("WD", cam.getWifiSsid());
            fields.put("WL", cam.getWifiLevel());
            report(cam.getSerial(), fields);
        }
    }

    public synchronized void stop() {
        closeQuietly(searchServer);
        closeQuietly(streamServer);
        synchronized (open) {
            for (Socket s : open) {
                closeQuietly(s);
            }
            open.clear();
        }
        if (pool != null) {
            pool.shutdownNow();
            // The search port is freed only once its accept loop has left accept(); a restart binds it again at once.
            try {
                pool.awaitTermination(5, java.util.concurrent.TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    int getStreamPort() {
        return streamServer.getLocalPort();
    }

    /** Settings and state of one camera (null for a serial this object does not play). */
    public CameraState state(String serial) {
        return cameras.get(serial);
    }

    /** Length of the recording a replay plays, in recorded seconds. */
    public void setReplaySeconds(int seconds) {
        replaySeconds = seconds;
    }

    private void report(String serial, Map<String, Object> fields) {
        if (cloudReport != null) {
            cloudReport.accept(serial, fields);
        }
    }

    private void acceptLoop(ServerSocket server, final boolean search) {
        while (!server.isClosed()) {
            final Socket socket;
            try {
                socket = server.accept();
            } catch (IOException e) {
                return;
            }
            synchronized (open) {
                open.add(socket);
            }
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (search) {
                            answerSearch(socket);
                        } else {
                            serve(socket);
                        }
                    } catch (EOFException e) {
                        // the app hung up
                    } catch (SocketException e) {
                        // the app hung up, or stop()
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        closeQuietly(socket);
                        synchronized (open) {
                            open.remove(socket);
                        }
                    }
                }
            });
        }
    }

    @SuppressWarnings("unchecked")
    private void answerSearch(Socket socket) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
        String line = in.readLine();
        if (line == null) {
            return;
        }
        Map<String, Object> request = json.readValue(line, Map.class);
        if (!"search".equals(request.get("cmd"))) {
            return;
        }
        List<String> wanted = (List<String>) request.get("sn");
        String address = "127.0.0.1:" + getStreamPort();
        Writer out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
        for (CameraState cam : cameras.values()) {
            if (wanted == null || wanted.contains(cam.getSerial())) {
                out.write(json.writeValueAsString(cam.searchAnswer(address)));
                out.write('\n');
            }
        }
        out.flush();
    }

    /** One connection on the stream port: a plugin command, or a stream. */
    @SuppressWarnings("unchecked")
    private void serve(Socket socket) throws IOException {
        final DataInputStream in = new DataInputStream(socket.getInputStream());
        final DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        Map<String, Object> first = readJson(in);
        String cmd = String.valueOf(first.get("cmd"));
        final CameraState cam = cameras.get(String.valueOf(first.get("sn")));
        if (cam == null) {
            send(out, event("error", "msg", "no camera " + first.get("sn")));
            return;
        }
        if ("setPlugins".equals(cmd)) {
            send(out, applyPlugins(cam, (List<Map<String, Object>>) first.get("plugins")));
            return;
        }
        if ("getWiFiList".equals(cmd)) {
            send(out, event("wifis", "wifis", cam.visibleNetworks()));
            return;
        }
        if (!"play".equals(cmd)) {
            send(out, event("error", "msg", "unknown command " + cmd));
            return;
        }
        boolean replay = "replay".equals(first.get("mode"));
        long now = System.currentTimeMillis();
        long start = first.get("start") instanceof Number ? ((Number) first.get("start")).longValue() * 1000 : now;
        if (replay && !cam.hasSdcard()) {
            send(out, event("sd", "state", 0));
            return;
        }
        if (replay && (start < now - SD_SPAN_MILLIS || start >= now)) {
            send(out, event("sd", "state", 3));
            return;
        }
        if (first.get("quality") instanceof Number) {
            cam.setQuality(((Number) first.get("quality")).intValue());
        }
        Map<String, Object> hello = event("hello", "w", cam.getWidth());
        hello.put("h", cam.getHeight());
        if (replay) {
            hello.put("start", start / 1000);
        }
        send(out, hello);
        Map<String, Object> switches = event("plugins", "plugins", cam.switches());
        send(out, switches);

        // commands of the app while the stream runs
        final AtomicBoolean gone = new AtomicBoolean(false);
        pool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        Map<String, Object> c = readJson(in);
                        String name = String.valueOf(c.get("cmd"));
                        if ("setPlugins".equals(name)) {
                            send(out, applyPlugins(cam, (List<Map<String, Object>>) c.get("plugins")));
                        } else if ("talk".equals(name)) {
                            cam.setTalking(Boolean.TRUE.equals(c.get("on")));
                            send(out, event("talk", "on", cam.isTalking()));
                        } else if ("quality".equals(name) && c.get("level") instanceof Number) {
                            cam.setQuality(((Number) c.get("level")).intValue());
                            Map<String, Object> video = event("video", "w", cam.getWidth());
                            video.put("h", cam.getHeight());
                            send(out, video);
                        }
                    }
                } catch (IOException e) {
                    // the app hung up
                } finally {
                    gone.set(true);
                    cam.setTalking(false);
                }
            }
        });

        long counter = 0;
        long begun = System.currentTimeMillis();
        cam.addViewer(1);
        try {
            while (!gone.get()) {
                long elapsed = System.currentTimeMillis() - begun;
                long stamp = replay ? start + elapsed : System.currentTimeMillis();
                if (replay && (elapsed >= replaySeconds * 1000L || stamp >= now)) {
                    send(out, event("sd", "state", 2));
                    return;
                }
                writeFrame(out, TYPE_VIDEO, FramePainter.paint(cam, counter++, stamp));
                Thread.sleep(FRAME_INTERVAL_MILLIS);
            }
        } catch (InterruptedException e) {
            // stop()
        } finally {
            cam.addViewer(-1);
        }
    }

    private Map<String, Object> applyPlugins(CameraState cam, List<Map<String, Object>> plugins) {
        List<Map<String, Object>> applied = new ArrayList<Map<String, Object>>();
        if (plugins != null) {
            for (Map<String, Object> plugin : plugins) {
                boolean[] wifiChanged = { false };
                Map<String, Object> now = cam.apply(plugin, wifiChanged);
                if (now != null) {
                    applied.add(now);
                }
                if (wifiChanged[0]) {
                    Map<String, Object> fields = new LinkedHashMap<String, Object>();
                    fields.put("WD", cam.getWifiSsid());
                    fields.put("WL", cam.getWifiLevel());
                    report(cam.getSerial(), fields);
                }
            }
        }
        return event("plugins", "plugins", applied);
    }

    private static Map<String, Object> event(String name, String key, Object value) {
        Map<String, Object> e = new LinkedHashMap<String, Object>();
        e.put("evt", name);
        e.put(key, value);
        return e;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> readJson(DataInputStream in) throws IOException {
        while (true) {
            byte type = in.readByte();
            int length = in.readInt();
            byte[] data = new byte[length];
            in.readFully(data);
            if (type == TYPE_JSON) {
                return json.readValue(data, Map.class);
            }
            // other frames are dropped
        }
    }

    private void send(DataOutputStream out, Map<String, Object> message) throws IOException {
        writeFrame(out, TYPE_JSON, json.writeValueAsBytes(message));
    }

    private static void writeFrame(DataOutputStream out, byte type, byte[] data) throws IOException {
        synchronized (out) {
            out.writeByte(type);
            out.writeInt(data.length);
            out.write(data);
            out.flush();
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // closing anyway
            }
        }
    }
}
