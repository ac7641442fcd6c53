/*
 * Converts between the plugin classes and the v3 JSON, and reads search answers into device nodes.
 * Outgoing plugins go through writePlugin, usually gathered by makeSetPluginsUnit into a
 * setPlugins command. Incoming plugin JSON goes through readPlugin, which also parses the entries
 * of the Wi-Fi list answer. writePlugin chooses the JSON by the class of the parameter, while
 * readPlugin chooses the parameter class by the type name, so both must gain a branch when a
 * plugin type is added.
 */
package com.melsatra.clientj.camera.control.impl.v3;

import com.melsatra.clientj.camera.plugin.NVCameraPluginInfo;
import com.melsatra.clientj.camera.plugin.NVCameraPluginInfo.NVCameraPluginType;
import com.melsatra.clientj.camera.plugin.params.NVCameraPluginParamAudio;
import com.melsatra.clientj.camera.plugin.params.NVCameraPluginParamFlip;
import com.melsatra.clientj.camera.plugin.params.NVCameraPluginParamLight;
import com.melsatra.clientj.camera.plugin.params.NVCameraPluginParamLullaby;
import com.melsatra.clientj.camera.plugin.params.NVCameraPluginParamPTZ;
import com.melsatra.clientj.camera.plugin.params.NVCameraPluginParamWiFi;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON of the camera protocol v3.
 * <p>
 * Search (NVAppConfig.CAMERA_SEARCH_ADDR, TCP): the client sends one line {"cmd":"search","sn":[..]}
 * ("sn" left out: every camera); the answer is one line per camera
 * {"sn","fw","addr","key","ssid","wl","audio","flip","light","sd"}, then the camera closes.
 * <p>
 * Camera ("addr", TCP): frames of a type byte, a 4-byte length and the payload; 'J' is UTF-8 JSON,
 * 'V' one video frame (a JPEG or PNG image). The client's first frame is one of
 * {"cmd":"setPlugins","sn","plugins":[..]}, answered with "plugins" and closed;
 * {"cmd":"getWiFiList","sn"}, answered with {"evt":"wifis","wifis":[{"ssid","cryptType","level"}..]}
 * and closed; {"cmd":"play","sn","mode":"live"|"replay","start":seconds,"quality":n}. While
 * playing the client sends setPlugins, {"cmd":"talk","on"} and {"cmd":"quality","level"}; the
 * camera sends {"evt":"hello","w","h"}, {"evt":"video","w","h"}, {"evt":"plugins","plugins":[..]},
 * {"evt":"talk","on"}, {"evt":"sd","state"} (replay refused or ended) and {"evt":"error","msg"}.
 * A plugin is {"type":NAME,"param":{..}}.
 */
public class NVCameraConnectHelper {

    /**
     * The array keeps the order of the list. For example, one LIGHT plugin with lightOn true is
     * written as {"cmd":"setPlugins","plugins":[{"type":"LIGHT","param":{"lightOn":true}}]}, and
     * the sender adds "sn" later.
     */
    public static NVCameraCommandUnit makeSetPluginsUnit(List<NVCameraPluginInfo> plugins) {
        JSONArray array = new JSONArray();
        for (NVCameraPluginInfo info : plugins) {
            array.put(writePlugin(info));
        }
        JSONObject fields = new JSONObject();
        try {
            fields.put("plugins", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new NVCameraCommandUnit("setPlugins", fields);
    }

    /**
     * With org.json, putting a null value removes the key, so a null type or enum value leaves
     * that key out instead of writing JSON null. A null param, or a param of any other class,
     * gives an empty "param" object.
     */
    static JSONObject writePlugin(NVCameraPluginInfo info) {
        JSONObject json = new JSONObject();
        JSONObject param = new JSONObject();
        try {
            // name() gives the enum constant exactly as declared, which is the form readPlugin's
            // valueOf expects back.
            json.put("type", info.type == null ? null : info.type.name());
            if (info.param instanceof NVCameraPluginParamAudio) {
                param.put("audioOn", ((NVCameraPluginParamAudio) info.param).audioOn);
            } else if (info.param instanceof NVCameraPluginParamFlip) {
                param.put("flipOn", ((NVCameraPluginParamFlip) info.param).flipOn);
            } else if (info.param instanceof NVCameraPluginParamLight) {
                param.put("lightOn", ((NVCameraPluginParamLight) info.param).lightOn);
            } else if (info.param instanceof NVCameraPluginParamLullaby) {
                NVCameraPluginParamLullaby p = (NVCameraPluginParamLullaby) info.param;
                param.put("song", p.name == null ? null : p.name.name());
            } else if (info.param instanceof NVCameraPluginParamPTZ) {
                NVCameraPluginParamPTZ p = (NVCameraPluginParamPTZ) info.param;
                param.put("left", p.left);
                param.put("leftDegree", p.leftDegree);
                param.put("up", p.up);
                param.put("upDegree", p.upDegree);
            } else if (info.param instanceof NVCameraPluginParamWiFi) {
                NVCameraPluginParamWiFi p = (NVCameraPluginParamWiFi) info.param;
                param.put("ssid", p.ssid);
                param.put("cryptType", p.cryptType == null ? null : p.cryptType.name());
                param.put("level", p.level);
                // The password is written so the camera can join the network, but readPlugin never
                // reads it back.
                param.put("password", p.password);
            }
            json.put("param", param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Null for a type this client does not know.
     */
    public static NVCameraPluginInfo readPlugin(JSONObject json) {
        NVCameraPluginInfo info = new NVCameraPluginInfo();
        JSONObject p = json.optJSONObject("param");
        // A missing or non-object "param" becomes an empty object, so booleans read as false and
        // numbers as 0. For example, {"type":"FLIP"} gives a flip parameter with flipOn false.
        if (p == null) {
            p = new JSONObject();
        }
        try {
            // optString gives "" for a missing type. valueOf rejects both "" and unknown names
            // with IllegalArgumentException, which becomes a null result here.
            info.type = NVCameraPluginType.valueOf(json.optString("type"));
        } catch (IllegalArgumentException e) {
            return null;
        }
        // The switch covers every constant of NVCameraPluginType, so param is always set once the
        // type is known.
        switch (info.type) {
        case AUDIO:
            info.param = new NVCameraPluginParamAudio(p.optBoolean("audioOn"));
            break;
        case FLIP:
            info.param = new NVCameraPluginParamFlip(p.optBoolean("flipOn"));
            break;
        case LIGHT:
            info.param = new NVCameraPluginParamLight(p.optBoolean("lightOn"));
            break;
        case LULLABY:
            NVCameraPluginParamLullaby.NVCameraPluginLullabyName name = null;
            // A missing or JSON-null song keeps name null, the same form that writePlugin leaves
            // out.
            if (p.has("song") && !p.isNull("song")) {
                name = NVCameraPluginParamLullaby.NVCameraPluginLullabyName.valueOf(p.optString("song"));
            }
            info.param = new NVCameraPluginParamLullaby(name);
            break;
        case PTZ:
            NVCameraPluginParamPTZ ptz = new NVCameraPluginParamPTZ();
            ptz.left = p.optBoolean("left");
            ptz.leftDegree = p.optInt("leftDegree");
            ptz.up = p.optBoolean("up");
            ptz.upDegree = p.optInt("upDegree");
            info.param = ptz;
            break;
        case WIFI:
            NVCameraPluginParamWiFi wifi = new NVCameraPluginParamWiFi();
            // The has/isNull check keeps a missing or JSON-null ssid as Java null, instead of
            // whatever optString would return for it.
            wifi.ssid = p.has("ssid") && !p.isNull("ssid") ? p.optString("ssid") : null;
            if (p.has("cryptType") && !p.isNull("cryptType")) {
                wifi.cryptType = NVCameraPluginParamWiFi.NVCameraWiFiCryptType.valueOf(p.optString("cryptType"));
            }
            // A missing level reads as 0.
            wifi.level = p.optInt("level");
            info.param = wifi;
            break;
        }
        return info;
    }

    /**
     * A camera of a search answer, as a node reachable on the LAN.
     */
    static NVDeviceNode readSearchAnswer(JSONObject json) {
        NVDeviceNode node = new NVDeviceNode();
        // Every answer is marked LOCAL, which lets locate use its address without searching again.
        node.reachable = NVDeviceNode.NodeReachable.LOCAL;
        // Unlike the other strings, "sn" is read with plain optString, so a missing serial becomes
        // "" rather than null.
        node.serialNumber = json.optString("sn");
        node.currentFirmware = optString(json, "fw");
        node.address = optString(json, "addr");
        node.localKey = optString(json, "key");
        node.wifiSSID = optString(json, "ssid");
        // The optional flags stay null when their key is absent, so "unknown" stays distinct from
        // false or 0. For example, an answer without "sd" leaves sdcard null.
        node.wifiSL = json.has("wl") ? json.optInt("wl") : null;
        node.audio = json.has("audio") ? json.optBoolean("audio") : null;
        node.flip = json.has("flip") ? json.optBoolean("flip") : null;
        node.light = json.has("light") ? json.optBoolean("light") : null;
        node.sdcard = json.has("sd") ? json.optBoolean("sd") : null;
        return node;
    }

    private static String optString(JSONObject json, String key) {
        // A missing key and a JSON null both give null here.
        return json.has(key) && !json.isNull(key) ? json.optString(key) : null;
    }
}
