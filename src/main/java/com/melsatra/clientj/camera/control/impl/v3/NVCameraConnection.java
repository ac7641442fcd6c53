/*
 * Wraps one TCP socket to a camera and moves typed, length-prefixed frames over it. It also runs
 * the line-based search and the locate step that turn a serial into an address. A short exchange
 * opens a connection to the address from locate, sends one JSON frame, reads frames until it has
 * its answer, and closes. send may be called from several threads, but read takes no lock and is
 * meant for one reader.
 */
package com.melsatra.clientj.camera.control.impl.v3;

import com.melsatra.application.NVAppConfig;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A framed connection to a camera (see NVCameraConnectHelper), and the search that finds where a
 * camera listens.
 */
public class NVCameraConnection implements Closeable {
    /**
     * These type bytes are the first byte of every frame in both directions.
     */
    public static final byte TYPE_JSON  = 'J';
    public static final byte TYPE_VIDEO = 'V';

    /** LAN socket timeout of the protocol, in ms. */
    static final int CONNECT_TIMEOUT = 5000;

    private final Socket           socket;
    private final DataInputStream  in;
    private final DataOutputStream out;

    /**
     * One frame read: its type and payload.
     */
    public static class Frame {
        public byte   type;
        public byte[] data;

        /**
         * Meant for 'J' frames, since a 'V' payload is image data. Bad JSON becomes an
         * IOException, so callers deal with one kind of failure.
         */
        public JSONObject json() throws IOException {
            try {
                return new JSONObject(new String(data, "UTF-8"));
            } catch (JSONException e) {
                throw new IOException("bad camera message", e);
            }
        }
    }

    /**
     * address has the form "host:port". The connect waits at most CONNECT_TIMEOUT, but no read
     * timeout is set, so read blocks until data arrives or the socket closes.
     */
    public NVCameraConnection(String address) throws IOException {
        socket = new Socket();
        socket.connect(toSocketAddress(address), CONNECT_TIMEOUT);
        in = new DataInputStream(socket.getInputStream());
        out = new DataOutputStream(socket.getOutputStream());
    }

    /**
     * DataOutputStream writes the length big-endian. For example, {"a":1} is 7 bytes and goes out
     * as 'J', 00 00 00 07 and those 7 bytes, 12 bytes in all. The lock on out keeps the writes of
     * one frame from interleaving with another thread's frame.
     */
    public void send(JSONObject json) throws IOException {
        byte[] data = json.toString().getBytes("UTF-8");
        synchronized (out) {
            out.writeByte(TYPE_JSON);
            out.writeInt(data.length);
            out.write(data);
            out.flush();
        }
    }

    /**
     * Blocks until a frame comes; throws EOFException when the camera closed the connection.
     */
    public Frame read() throws IOException {
        Frame frame = new Frame();
        // readByte throws EOFException at a clean close, before any part of a frame has been
        // consumed.
        frame.type = in.readByte();
        int length = in.readInt();
        // A negative length is rejected before it is used as an array size.
        if (length < 0) {
            throw new IOException("bad frame length " + length);
        }
        frame.data = new byte[length];
        // readFully keeps reading until length bytes are in, so a frame split over several TCP
        // reads still arrives whole.
        in.readFully(frame.data);
        return frame;
    }

    @Override
    public void close() {
        try {
            // Closing the socket also closes in and out, and makes a read blocked on another
            // thread throw.
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    static InetSocketAddress toSocketAddress(String address) {
        // The string is split at its last colon, so "host:9000" gives host "host" and port 9000.
        int colon = address.lastIndexOf(':');
        return new InetSocketAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)));
    }

    /**
     * Asks the search address for the cameras with these serials (null: all). Returns what answered
     * within timeoutSeconds; an unreachable search address gives an empty list. The socket is
     * handed to holder (if not null) so that another thread can close it.
     */
    static List<NVDeviceNode> search(List<String> serials, int timeoutSeconds, Socket holder) throws IOException {
        List<NVDeviceNode> nodes = new ArrayList<NVDeviceNode>();
        // A holder given by the caller is used instead of a new socket, so its owner can close it
        // to cut the search short.
        Socket socket = holder != null ? holder : new Socket();
        try {
            socket.connect(toSocketAddress(NVAppConfig.CAMERA_SEARCH_ADDR), CONNECT_TIMEOUT);
            // The timeout bounds each wait for more data, not the search as a whole. With 10
            // seconds, a search that keeps receiving lines runs until the service closes, and one
            // that goes quiet ends 10000 ms after the last line. A value of 0 would wait without
            // limit.
            socket.setSoTimeout(timeoutSeconds * 1000);
            JSONObject request = new JSONObject();
            request.put("cmd", "search");
            if (serials != null) {
                // Leaving "sn" out asks for every camera.
                request.put("sn", new JSONArray(serials));
            }
            BufferedWriter w = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
            w.write(request.toString());
            w.write('\n');
            w.flush();
            BufferedReader r = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            String line;
            while ((line = r.readLine()) != null) {
                // Blank lines are skipped. Any other line must be a JSON object, otherwise the
                // whole search fails with an IOException.
                if (line.trim().length() > 0) {
                    nodes.add(NVCameraConnectHelper.readSearchAnswer(new JSONObject(line)));
                }
            }
        } catch (java.net.ConnectException e) {
            // nothing listens: no camera on this network
        } catch (java.net.SocketTimeoutException e) {
            // the time is up: keep what answered
        } catch (JSONException e) {
            throw new IOException("bad search answer", e);
        } finally {
            // The socket, holder included, is closed on every path. Other IOExceptions, such as
            // the one a close from another thread causes, still reach the caller.
            socket.close();
        }
        return nodes;
    }

    /**
     * Where the camera listens: the LAN address of a node found on the LAN, else the address the
     * search gives for its serial. Null when the camera cannot be found.
     */
    public static String locate(NVDeviceNode node) throws IOException {
        // A LAN node with a non-empty address skips the search, and BOTH_CLOUD_LOCAL counts as LAN
        // here.
        if ((node.reachable == NVDeviceNode.NodeReachable.LOCAL
                || node.reachable == NVDeviceNode.NodeReachable.BOTH_CLOUD_LOCAL)
                && node.address != null && node.address.length() > 0) {
            return node.address;
        }
        List<String> serials = new ArrayList<String>();
        serials.add(node.serialNumber);
        // Searches for this serial alone with a 10-second timeout and returns the first answer
        // with the same serial. serialNumber must not be null, since equals is called on it.
        for (NVDeviceNode found : search(serials, 10, null)) {
            if (node.serialNumber.equals(found.serialNumber)) {
                return found.address;
            }
        }
        return null;
    }
}
