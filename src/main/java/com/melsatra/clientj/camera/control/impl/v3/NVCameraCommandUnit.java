/*
 * Holds one command's name and fields, and flattens them into a new JSON object each time
 * writeToJSON is called.
 */
package com.melsatra.clientj.camera.control.impl.v3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One protocol-v3 command: its name and its fields, written as {"cmd":name, ...fields}.
 */
public class NVCameraCommandUnit {
    private final String     cmd;
    private final JSONObject fields;

    /**
     * Package-private, so only code in the v3 package builds units.
     */
    NVCameraCommandUnit(String cmd, JSONObject fields) {
        this.cmd = cmd;
        this.fields = fields;
    }

    public JSONObject writeToJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("cmd", cmd);
            // Fields are copied after "cmd", so a field with that key would replace the command
            // name.
            for (java.util.Iterator<String> it = fields.keys(); it.hasNext();) {
                String key = it.next();
                json.put(key, fields.get(key));
            }
        } catch (JSONException e) {
            // keys come from fields itself, so get cannot fail
            e.printStackTrace();
        }
        return json;
    }
}
