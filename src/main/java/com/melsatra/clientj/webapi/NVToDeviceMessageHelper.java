/*
 * Builds the message-to-device request that carries one camera plugin setting. The plugin is
 * wrapped in a single-element list, turned into a set-plugins unit by NVCameraConnectHelper,
 * written to JSON and placed as the only element of a JSON array whose text becomes the message.
 * It returns null instead of a request when the device node, its deviceID or the plugin info is
 * null.
 */
package com.melsatra.clientj.webapi;

import com.melsatra.clientj.camera.control.impl.v3.NVCameraConnectHelper;
import com.melsatra.clientj.camera.plugin.NVCameraPluginInfo;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPICreateMessageToDeviceRequest;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class NVToDeviceMessageHelper {
    public static NVRestAPICreateMessageToDeviceRequest writePluginInfo(NVDeviceNode deviceNode, NVCameraPluginInfo pluginInfo) {
        NVRestAPICreateMessageToDeviceRequest request = null;
        if (deviceNode != null && deviceNode.deviceID != null && pluginInfo != null) {
            List<NVCameraPluginInfo> plugins = new ArrayList<>();
            plugins.add(pluginInfo);
            String            message = new JSONArray().put(NVCameraConnectHelper.makeSetPluginsUnit(plugins).writeToJSON()).toString();
            request = new NVRestAPICreateMessageToDeviceRequest(deviceNode.deviceID, message);
        }
        return request;
    }
}
