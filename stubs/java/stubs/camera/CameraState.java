/*
 * Part of the plain stand-in for the LAN cameras (see CameraDevice): the settings of one camera
 * and how a plugin command changes them.
 */
package stubs.camera;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Settings of one simulated camera. Plugins use the client's JSON layout:
 * {"type":"FLIP","param":{"flipOn":true}}.
 */
public class CameraState {
    /** Family 00, version 07, build 0601: new enough for every feature the app checks. */
    public static final String FIRMWARE = "0000070601";

    private static final int[][] SIZES = { { 320, 240 }, { 240, 180 }, { 160, 120 } };

    private final String serial;
    private final String localKey;
    private boolean audio = true;
    private boolean flip = false;
    private boolean light = false;
    private boolean sdcard = true;
    private String  wifiSsid = "HomeNet";
    private String  wifiCrypt = "WPA2";
    private int     wifiLevel = 80;
    private int     pan = 0;
    private int     tilt = 0;
    private String  lastSong = null;
    private boolean talking = false;
    private int     quality = 0;
    private int     viewers = 0;

    public CameraState(String serial) {
        this.serial = serial;
        this.localKey = "lk" + serial.substring(serial.length() - 4);
    }

    public String getSerial() {
        return serial;
    }

    public synchronized boolean isAudio() {
        return audio;
    }

    public synchronized boolean isFlip() {
        return flip;
    }

    public synchronized boolean isLight() {
        return light;
    }

    public synchronized boolean hasSdcard() {
        return sdcard;
    }

    /** For tests: take the SD card out or put it back. */
    public synchronized void setSdcard(boolean sdcard) {
        this.sdcard = sdcard;
    }

    public synchronized String getWifiSsid() {
        return wifiSsid;
    }

    public synchronized int getWifiLevel() {
        return wifiLevel;
    }

    public synchronized int getPan() {
        return pan;
    }

    public synchronized int getTilt() {
        return tilt;
    }

    public synchronized String getLastSong() {
        return lastSong;
    }

    public synchronized boolean isTalking() {
        return talking;
    }

    synchronized void setTalking(boolean talking) {
        this.talking = talking;
    }

    /** How many streams (live or replay) run now. */
    public synchronized int getViewers() {
        return viewers;
    }

    synchronized void addViewer(int delta) {
        viewers += delta;
    }

    public synchronized int getQuality() {
        return quality;
    }

    synchronized void setQuality(int level) {
        quality = Math.max(0, Math.min(SIZES.length - 1, level));
    }

    public synchronized int getWidth() {
        return SIZES[quality][0];
    }

    public synchronized int getHeight() {
        return SIZES[quality][1];
    }

    /**
     * Applies one plugin command and returns the plugin as it now stands, for the answer; null for
     * an unknown type. wifiChanged (if not null) gets true when the camera joined another network.
     */
    @SuppressWarnings("unchecked")
    synchronized Map<String, Object> apply(Map<String, Object> plugin, boolean[] wifiChanged) {
        String type = String.valueOf(plugin.get("type"));
        Map<String, Object> p = plugin.get("param") instanceof Map ? (Map<String, Object>) plugin.get("param")
                : new LinkedHashMap<String, Object>();
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        if ("AUDIO".equals(type)) {
            audio = Boolean.TRUE.equals(p.get("audioOn"));
            out.put("audioOn", audio);
        } else if ("FLIP".equals(type)) {
            flip = Boolean.TRUE.equals(p.get("flipOn"));
            out.put("flipOn", flip);
        } else if ("LIGHT".equals(type)) {
            light = Boolean.TRUE.equals(p.get("lightOn"));
            out.put("lightOn", light);
        } else if ("LULLABY".equals(type)) {
            lastSong = p.get("song") == null ? null : String.valueOf(p.get("song"));
            out.put("song", lastSong);
        } else if ("PTZ".equals(type)) {
            int dx = number(p.get("leftDegree"));
            int dy = number(p.get("upDegree"));
            pan = Math.max(-180, Math.min(180, pan + (Boolean.TRUE.equals(p.get("left")) ? -dx : dx)));
            tilt = Math.max(-90, Math.min(90, tilt + (Boolean.TRUE.equals(p.get("up")) ? dy : -dy)));
            out.putAll(p);
        } else if ("WIFI".equals(type)) {
            String ssid = p.get("ssid") == null ? null : String.valueOf(p.get("ssid"));
            if (ssid != null && !ssid.equals(wifiSsid)) {
                wifiSsid = ssid;
                if (p.get("cryptType") != null) {
                    wifiCrypt = String.valueOf(p.get("cryptType"));
                }
                if (number(p.get("level")) > 0) {
                    wifiLevel = number(p.get("level"));
                }
                if (wifiChanged != null) {
                    wifiChanged[0] = true;
                }
            }
            out.put("ssid", wifiSsid);
            out.put("cryptType", wifiCrypt);
            out.put("level", wifiLevel);
        } else {
            return null;
        }
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("type", type);
        answer.put("param", out);
        return answer;
    }

    /** The switches the camera reports when a stream starts. */
    synchronized List<Map<String, Object>> switches() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        list.add(plugin("AUDIO", "audioOn", audio));
        list.add(plugin("FLIP", "flipOn", flip));
        list.add(plugin("LIGHT", "lightOn", light));
        return list;
    }

    /** The networks around the camera: its own, and the neighbours' that it hears. */
    private static final Object[][] NEIGHBOURS = { { "Office", "WPA2", 60 }, { "Guest", "OPEN", 40 } };

    synchronized List<Map<String, Object>> visibleNetworks() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Map<String, Object> own = new LinkedHashMap<String, Object>();
        own.put("ssid", wifiSsid);
        own.put("cryptType", wifiCrypt);
        own.put("level", wifiLevel);
        list.add(own);
        for (Object[] n : NEIGHBOURS) {
            if (!n[0].equals(wifiSsid)) {
                Map<String, Object> w = new LinkedHashMap<String, Object>();
                w.put("ssid", n[0]);
                w.put("cryptType", n[1]);
                w.put("level", n[2]);
                list.add(w);
            }
        }
        return list;
    }

    /** The search answer of this camera. */
    synchronized Map<String, Object> searchAnswer(String address) {
        Map<String, Object> a = new LinkedHashMap<String, Object>();
        a.put("sn", serial);
        a.put("fw", FIRMWARE);
        a.put("addr", address);
        a.put("key", localKey);
        a.put("ssid", wifiSsid);
        a.put("wl", wifiLevel);
        a.put("audio", audio);
        a.put("flip", flip);
        a.put("light", light);
        a.put("sd", sdcard);
        return a;
    }

    private static Map<String, Object> plugin(String type, String key, boolean on) {
        Map<String, Object> param = new LinkedHashMap<String, Object>();
        param.put(key, on);
        Map<String, Object> plugin = new LinkedHashMap<String, Object>();
        plugin.put("type", type);
        plugin.put("param", param);
        return plugin;
    }

    private static int number(Object o) {
        return o instanceof Number ? ((Number) o).intValue() : 0;
    }
}
