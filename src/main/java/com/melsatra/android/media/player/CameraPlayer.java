/*
 * A caller binds a callback and a Handler, calls init with a device, and then drives the stream
 * through the PlayerController. Each play starts a new Session thread. That thread locates the
 * camera, sends a JSON play request, and reads frames until it is closed or the stream ends. Video
 * frames may be appended to a record file, and they are decoded and handed to the callback. JSON
 * events and a once-per-second byte rate become Handler messages. UI commands go onto the
 * session's single writer thread. The session field marks the current stream, and a replaced,
 * stopped or closed session sends no more messages.
 */
package com.melsatra.android.media.player;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import com.melsatra.clientj.camera.NVCameraControlFactory;
import com.melsatra.clientj.camera.control.NVCameraControllerInterf;
import com.melsatra.clientj.camera.control.NVCameraShortMessageSenderInterf;
import com.melsatra.clientj.camera.control.impl.v3.NVCameraConnectHelper;
import com.melsatra.clientj.camera.control.impl.v3.NVCameraConnection;
import com.melsatra.clientj.camera.plugin.NVCameraPluginInfo;
import com.melsatra.clientj.webapi.NVKeyManager;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One camera stream, live or replay. Commands return at once; the stream runs on its own thread,
 * hands frames to the bound PlayerCallbackInterf and reports its state to the bound Handler:
 * 3 connecting, 23 video size, 6 playing, 12 back to playing, 11 talking, 13 recording,
 * 16 record done, 18 plugin state, 24 SD state (replay), 25 replay start, 27 bytes received,
 * 31 rate, 5 connected, 4 cannot connect, 9 connection lost, 10 stopped.
 */
public class CameraPlayer {
    private static final String TAG = "CameraPlayer";

    /** Serial of the camera this player streams; set by init. */
    public String PLAYER_NAME = null;

    private PlayerCallbackInterf callback;
    private Handler              handler;
    private NVDeviceNode         node;
    /**
     * Defaults to live (1) until init is called.
     */
    private int                  taskType = 1;
    private long                 startTime = 0;
    private int                  qualityLevel = 0;
    /**
     * Read by the session thread for every frame, so a change takes effect on the next frame
     * without a restart.
     */
    private volatile boolean     voIPOn = false;
    /**
     * Only the session this field points to may report. play replaces it, while stop and close
     * clear it before shutting the old one down.
     */
    private volatile Session     session;

    private String mp4Path;

    private final PlayerController playerController = new PlayerController();

    /**
     * Plugin settings ride on the live stream when one is up. Otherwise they go over a one-off
     * short-message connection on a new thread, so the caller never blocks on network I/O.
     */
    private final NVCameraControllerInterf cameraController = new NVCameraControllerInterf() {
        @Override
        public void writePluginInfo(final NVCameraPluginInfo info) {
            Session s = session;
            if (s != null && s.isLive()) {
                List<NVCameraPluginInfo> plugins = new ArrayList<NVCameraPluginInfo>();
                plugins.add(info);
                s.send(NVCameraConnectHelper.makeSetPluginsUnit(plugins).writeToJSON());
            } else if (node != null) {
                // no stream: the command goes on its own connection
                final NVDeviceNode target = node;
                // target captures the node now, so a later init cannot redirect a command that is
                // already under way.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        NVCameraShortMessageSenderInterf sender = NVCameraControlFactory.getShortMessageSender(target);
                        if (sender != null) {
                            sender.sendSetPluginInfo(target, info);
                        }
                    }
                }).start();
            }
        }
    };

    public CameraPlayer() {
    }

    public void bind(PlayerCallbackInterf callback, Handler handler) {
        this.callback = callback;
        this.handler = handler;
    }

    /**
     * taskType 1 is live, 2 replay from startTime (ms).
     */
    public void init(NVDeviceNode node, NVKeyManager keyManager, int taskType, Long startTime) {
        this.node = node;
        this.taskType = taskType;
        // Kept in milliseconds. play divides it by 1000, so 90500 ms becomes a start of 90 seconds
        // in the request.
        this.startTime = startTime == null ? 0 : startTime.longValue();
        this.PLAYER_NAME = node == null ? null : node.serialNumber;
    }

    public PlayerController getPlayerController() {
        return playerController;
    }

    public NVCameraControllerInterf getCameraController() {
        return cameraController;
    }

    public void setMediaQualityLevel(int level) {
        // Stored so that the next play request carries it. A live session is also told at once.
        qualityLevel = level;
        Session s = session;
        if (s != null && s.isLive()) {
            JSONObject command = new JSONObject();
            try {
                command.put("cmd", "quality");
                command.put("level", level);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            s.send(command);
        }
    }

    /**
     * Ends the stream without a report and lets go of the view and handler.
     */
    public void close() {
        Session s = session;
        // Clearing the field before shutdown makes the old session's current() false straight
        // away, so close posts no 10 and the session's final events are dropped.
        session = null;
        if (s != null) {
            s.shutdown();
        }
        callback = null;
        handler = null;
    }

    /**
     * In VoIP mode the stream stays up in the background and no frames are drawn; leaving it, a
     * live stream reports playing again (12).
     */
    public void changeVoIPMode(boolean on) {
        voIPOn = on;
        // A live stream posts 12 when VoIP ends. Turning VoIP on posts nothing.
        if (!on && isActive()) {
            post(12, null);
        }
    }

    public boolean isActive() {
        Session s = session;
        return s != null && s.isLive();
    }

    public boolean isVoIPOn() {
        return voIPOn;
    }

    public class PlayerController {

        public void play() {
            Session old = session;
            if (old != null) {
                // The old session is closed but stays in the field if node is null. isActive is
                // then false because its closed flag is set.
                old.shutdown();
            }
            if (node == null) {
                return;
            }
            // Connecting (3) is posted on the caller's thread before the session thread starts.
            post(3, null);
            session = new Session(node, taskType, startTime / 1000, qualityLevel);
            session.start();
        }

        public void stop() {
            Session s = session;
            session = null;
            // Stopped (10) is posted only for a session still running. One that already ended on
            // its own has reported 4, 9 or 24 instead.
            if (s != null && s.isLive()) {
                s.shutdown();
                post(10, null);
            } else if (s != null) {
                s.shutdown();
            }
        }

        public void startTalking() {
            sendTalk(true);
        }

        public void stopTalking() {
            sendTalk(false);
        }

        public void setRecordPath(String mp4Path, String h264Path, String aacPath) {
            CameraPlayer.this.mp4Path = mp4Path;
        }

        /**
         * The frames received from now on are written, as they came, to the mp4 path.
         */
        public void startRecording() {
            Session s = session;
            // This needs a live session and a path set by setRecordPath. It fails if a record file
            // is already open or cannot be opened, and then 13 is not posted.
            if (s != null && s.isLive() && mp4Path != null && s.startRecording(mp4Path)) {
                post(13, null);
            }
        }

        public void stopRecording() {
            Session s = session;
            // 12 is posted before 16, so the UI leaves the recording state before it hears that
            // the file is done.
            if (s != null && s.stopRecording()) {
                post(12, null);
                post(16, null);
            }
        }

        private void sendTalk(boolean on) {
            Session s = session;
            if (s != null && s.isLive()) {
                JSONObject command = new JSONObject();
                try {
                    command.put("cmd", "talk");
                    command.put("on", on);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                s.send(command);
            }
        }
    }

    private void post(int what, Object obj) {
        // handler is copied once so that close() nulling it on another thread cannot strike
        // between the check and the call.
        Handler h = handler;
        if (h != null) {
            h.obtainMessage(what, obj).sendToTarget();
        }
    }

    /**
     * One connection to the camera and the thread reading it. Only the current session reports.
     */
    private class Session extends Thread {
        private final NVDeviceNode node;
        private final int          taskType;
        private final long         startSeconds;
        private final int          level;
        /**
         * closed is set from outside by shutdown. ended is set by the session thread when the
         * camera ends the stream; either one makes a later IOException count as no loss.
         */
        private volatile boolean   closed = false;
        private volatile boolean   ended = false;
        /**
         * Volatile because shutdown reads it from the UI thread to close a blocking read.
         */
        private volatile NVCameraConnection connection;
        /**
         * One thread sends commands in the order they were given, off the caller's thread. It
         * stays null until the connection exists, and send drops commands until then.
         */
        private volatile ExecutorService writer;
        private FileOutputStream   record;
        /**
         * recordLock guards record between the UI thread, which opens and closes it, and the
         * session thread, which writes frames to it.
         */
        private final Object       recordLock = new Object();
        /**
         * Touched only on the session thread, and holds the latest bitmap for the end-of-stream
         * thumbnail.
         */
        private Bitmap             lastFrame;

        Session(NVDeviceNode node, int taskType, long startSeconds, int level) {
            super("camera-" + node.serialNumber);
            // A daemon thread, so a stream that is never stopped does not keep the process alive.
            setDaemon(true);
            this.node = node;
            this.taskType = taskType;
            this.startSeconds = startSeconds;
            this.level = level;
        }

        boolean isLive() {
            // isAlive is false until start() and after run returns, so a fresh or finished session
            // is not live.
            return !closed && !ended && isAlive();
        }

        private boolean current() {
            return !closed && session == this;
        }

        private void report(int what, Object obj) {
            if (current()) {
                post(what, obj);
            }
        }

        private void report(int what, int arg1, int arg2) {
            Handler h = handler;
            if (current() && h != null) {
                h.obtainMessage(what, arg1, arg2).sendToTarget();
            }
        }

        void send(final JSONObject command) {
            ExecutorService w = writer;
            if (w == null) {
                return;
            }
            try {
                w.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // connection is always set here, because writer is created only after
                            // the connection is made.
                            connection.send(command);
                        } catch (IOException e) {
                            Log.d(TAG, "send failed: " + e);
                        }
                    }
                });
            } catch (java.util.concurrent.RejectedExecutionException e) {
                // the session is ending
            }
        }

        boolean startRecording(String path) {
            synchronized (recordLock) {
                if (record != null) {
                    return false;
                }
                try {
                    record = new FileOutputStream(path);
                    return true;
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }

        boolean stopRecording() {
            synchronized (recordLock) {
                if (record == null) {
                    return false;
                }
                try {
                    record.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                record = null;
                return true;
            }
        }

        void shutdown() {
            // closed is set before the connection is closed, so the IOException this causes in
            // read is not reported as a lost connection.
            closed = true;
            if (connection != null) {
                // connection is null while locate or the constructor is still running. The closed
                // check after construction and the finally block cover that window.
                connection.close();
            }
            // The interrupt is there for any blocking call that reacts to it rather than to the
            // socket closing.
            interrupt();
        }

        @Override
        public void run() {
            boolean connected = false;
            try {
                String address = NVCameraConnection.locate(node);
                if (address == null) {
                    ended = true;
                    report(4, null);
                    return;
                }
                connection = new NVCameraConnection(address);
                // A shutdown during connect could not close a connection that did not exist yet.
                // This return lets the finally block close it.
                if (closed) {
                    return;
                }
                writer = Executors.newSingleThreadExecutor();
                JSONObject request = new JSONObject();
                request.put("cmd", "play");
                request.put("sn", node.serialNumber);
                request.put("mode", taskType == 2 ? "replay" : "live");
                request.put("start", startSeconds);
                request.put("quality", level);
                connection.send(request);
                // Set only after the play request is sent, so a failure before then reports 4
                // (cannot connect), and a failure after it reports 9 (lost).
                connected = true;

                long rateStart = System.currentTimeMillis();
                long rateBytes = 0;
                while (!closed) {
                    NVCameraConnection.Frame frame = connection.read();
                    rateBytes += frame.data.length + 5;
                    if (frame.type == NVCameraConnection.TYPE_VIDEO) {
                        onFrame(frame.data);
                    } else if (frame.type == NVCameraConnection.TYPE_JSON) {
                        onEvent(frame.json());
                    }
                    long now = System.currentTimeMillis();
                    if (now - rateStart >= 1000) {
                        // For example, 512000 bytes in 1000 ms gives 512000 * 1000 / 1000 / 1024 =
                        // 500, reported as "T:500KB/s".
                        report(27, Long.valueOf(rateBytes));
                        report(31, "T:" + (rateBytes * 1000 / (now - rateStart) / 1024) + "KB/s");
                        rateStart = now;
                        rateBytes = 0;
                    }
                }
            } catch (IOException e) {
                // a stream the camera ended itself (replay end, refusal) or one stopped here is no loss
                if (!closed && !ended) {
                    Log.d(TAG, "stream: " + e);
                    // ended is set first so that the finally block's cleanup and any later error
                    // cannot report a second time.
                    ended = true;
                    saveLastFrame();
                    report(connected ? 9 : 4, null);
                }
            } catch (JSONException e) {
                // A JSON error ends the session without any Handler message.
                e.printStackTrace();
            } finally {
                // A recording still open is closed here without posting 16. Only stopRecording
                // from the controller posts 12 and 16.
                stopRecording();
                if (writer != null) {
                    writer.shutdown();
                }
                if (connection != null) {
                    connection.close();
                }
                // This does nothing if the thumbnail was already saved, because saveLastFrame
                // nulls lastFrame.
                saveLastFrame();
            }
        }

        /** The thumbnail is written before the screen hears that the stream ended, as the screen then shows it. */
        private void saveLastFrame() {
            // Uses the callback even after this session stops being current, so a replaced session
            // still saves its last frame unless close() has cleared the callback.
            PlayerCallbackInterf cb = callback;
            if (lastFrame != null && cb != null) {
                cb.saveThumb(lastFrame);
            }
            lastFrame = null;
        }

        private void onFrame(byte[] data) throws IOException {
            synchronized (recordLock) {
                // Frames are written raw and in arrival order, and this happens even in VoIP mode,
                // before any decoding.
                if (record != null) {
                    record.write(data);
                }
            }
            if (voIPOn) {
                return;
            }
            // decodeByteArray returns null for data it cannot decode, and such a frame is skipped
            // for drawing though it may already be recorded.
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            PlayerCallbackInterf cb = callback;
            if (bitmap == null || cb == null || !current()) {
                return;
            }
            if (lastFrame == null) {
                // The first good frame of a session is saved as the thumbnail straight away. Later
                // frames only replace lastFrame.
                cb.saveThumb(bitmap);
            }
            lastFrame = bitmap;
            cb.videoFrameUpdate(bitmap);
        }

        private void onEvent(JSONObject event) throws JSONException {
            String evt = event.optString("evt");
            if ("hello".equals(evt)) {
                // A replay session gets 25 twice, first with the start time from the camera (or
                // the requested one) and then with null. After that every session gets 23 (size),
                // 6 and 5.
                if (taskType == 2) {
                    report(25, Long.valueOf(event.optLong("start", startSeconds)));
                    report(25, null);
                }
                // Width and height go in arg1 and arg2, so the report that builds a Message from
                // two ints is used.
                report(23, event.optInt("w"), event.optInt("h"));
                report(6, null);
                report(5, null);
            } else if ("video".equals(evt)) {
                report(23, event.optInt("w"), event.optInt("h"));
            } else if ("plugins".equals(evt)) {
                JSONArray plugins = event.optJSONArray("plugins");
                // A missing or empty array sends nothing, and entries that readPlugin returns null
                // for are skipped.
                for (int i = 0; plugins != null && i < plugins.length(); i++) {
                    NVCameraPluginInfo info = NVCameraConnectHelper.readPlugin(plugins.getJSONObject(i));
                    if (info != null) {
                        report(18, info);
                    }
                }
            } else if ("talk".equals(evt)) {
                report(event.optBoolean("on") ? 11 : 12, null);
            } else if ("sd".equals(evt)) {
                // ended and the thumbnail come before the SD state report, so the connection
                // closing afterwards is not reported as lost.
                ended = true;
                saveLastFrame();
                report(24, Integer.valueOf(event.optInt("state")));
            } else if ("error".equals(evt)) {
                // After a refusal, ended makes the following stream close silent, so only one 4 is
                // posted.
                ended = true;
                Log.d(TAG, "camera refused: " + event.optString("msg"));
                report(4, null);
            }
        }
    }
}
