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
 * Sends a setPlugins command on a connection of its own and waits for the camera's answer.
 */
public class NVCameraShortMessageSender implements NVCameraShortMessageSenderInterf {

    @Override
    public void sendSetPluginInfo(NVDeviceNode node, NVCameraPluginInfo info) {
        NVCameraConnection connection = null;
        try {
            String address = NVCameraConnection.locate(node);
            if (address == null) {
                return;
            }
            connection = new NVCameraConnection(address);
            List<NVCameraPluginInfo> plugins = new ArrayList<NVCameraPluginInfo>();
            plugins.add(info);
            JSONObject command = NVCameraConnectHelper.makeSetPluginsUnit(plugins).writeToJSON();
            command.put("sn", node.serialNumber);
            connection.send(command);
            // the camera answers with the applied plugins, then closes
            connection.read();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }

    @Override
    public List<NVCameraPluginParamWiFi> getWiFiList(NVDeviceNode node) {
        NVCameraConnection connection = null;
        try {
            String address = NVCameraConnection.locate(node);
            if (address == null) {
                return null;
            }
            connection = new NVCameraConnection(address);
            JSONObject command = new JSONObject();
            command.put("cmd", "getWiFiList");
            command.put("sn", node.serialNumber);
            connection.send(command);
            JSONArray wifis = connection.read().json().optJSONArray("wifis");
            if (wifis == null) {
                return null;
            }
            List<NVCameraPluginParamWiFi> list = new ArrayList<NVCameraPluginParamWiFi>();
            for (int i = 0; i < wifis.length(); i++) {
                JSONObject p = new JSONObject();
                p.put("type", NVCameraPluginInfo.NVCameraPluginType.WIFI.name());
                p.put("param", wifis.getJSONObject(i));
                list.add((NVCameraPluginParamWiFi) NVCameraConnectHelper.readPlugin(p).param);
            }
            return list;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }
}
