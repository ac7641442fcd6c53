/*
 * Each call finds the camera's address, opens a connection, sends one JSON command with the serial
 * added, reads the first frame as the answer and closes. sendSetPluginInfo wraps one plugin in a
 * setPlugins command and drops the answer. getWiFiList parses the "wifis" array through
 * readPlugin. Failures are printed and swallowed, so callers learn of them only from a null list.
 */
package com.melsatra.clientj.camera.control.impl.v3;

import com.melsatra.clientj.camera.control.NVCameraShortMessageSenderInterf;
import com.melsatra.clientj.camera.plugin.NVCameraPluginInfo;
import com.melsatra.clientj.camera.plugin.params.NVCameraPluginParamWiFi;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one command (setPlugins or getWiFiList) on a connection of its own and waits for the
 * camera's answer.
 */
public class NVCameraShortMessageSender implements NVCameraShortMessageSenderInterf {

    @Override
    public void sendSetPluginInfo(NVDeviceNode node, NVCameraPluginInfo info) {
        // A one-element list, because setPlugins carries an array.
        List<NVCameraPluginInfo> plugins = new ArrayList<NVCameraPluginInfo>();
        plugins.add(info);
        try {
            // the camera answers with the applied plugins, then closes
            ask(node, NVCameraConnectHelper.makeSetPluginsUnit(plugins).writeToJSON());
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<NVCameraPluginParamWiFi> getWiFiList(NVDeviceNode node) {
        try {
            JSONObject command = new JSONObject();
            command.put("cmd", "getWiFiList");
            JSONObject answer = ask(node, command);
            JSONArray wifis = answer == null ? null : answer.optJSONArray("wifis");
            // Null when the camera is not found or the answer has no "wifis" array. An empty array
            // gives an empty list.
            if (wifis == null) {
                return null;
            }
            List<NVCameraPluginParamWiFi> list = new ArrayList<NVCameraPluginParamWiFi>();
            for (int i = 0; i < wifis.length(); i++) {
                // Each entry is wrapped as a WIFI plugin so readPlugin can parse it. A missing
                // ssid or cryptType stays null, a missing level is 0, and password is not read.
                // For example, {"ssid":"home","cryptType":"WPA2","level":70} becomes a parameter
                // with those three values.
                JSONObject p = new JSONObject();
                p.put("type", NVCameraPluginInfo.NVCameraPluginType.WIFI.name());
                p.put("param", wifis.getJSONObject(i));
                list.add((NVCameraPluginParamWiFi) NVCameraConnectHelper.readPlugin(p).param);
            }
            return list;
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sends the command for the node's serial on a connection of its own and returns the camera's
     * answer; null when the camera cannot be found.
     */
    private static JSONObject ask(NVDeviceNode node, JSONObject command) throws IOException, JSONException {
        String address = NVCameraConnection.locate(node);
        if (address == null) {
            return null;
        }
        NVCameraConnection connection = new NVCameraConnection(address);
        try {
            // The serial is written into the caller's command object, so it carries "sn" after the
            // call. Only the first frame is read as the answer.
            command.put("sn", node.serialNumber);
            connection.send(command);
            return connection.read().json();
        } finally {
            connection.close();
        }
    }
}
