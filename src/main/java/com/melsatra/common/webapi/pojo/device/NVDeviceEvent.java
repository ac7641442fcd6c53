/*
 * Models an event whose param string is decoded according to its type. Jackson fills the four
 * fields, reading type as an integer ordinal of NVDeviceEventType. getParamObj then parses param
 * into one of the nested Param classes. Each class's toString turns it back into the same string
 * form: the plain string for motion, and a JSON array for the other types.
 */
package com.melsatra.common.webapi.pojo.device;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.json.JSONArray;
import org.json.JSONException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVDeviceEvent {

    @JsonProperty("ID")
    public Long eventID;

    @JsonProperty("param")
    public String param;

    @JsonProperty("time")
    public Long time;

    @JsonProperty("type")
    @JsonFormat(shape = JsonFormat.Shape.NUMBER_INT)
    public NVDeviceEventType type;

    public NVDeviceEvent() {
    }

    /**
     * Returns null when the array is shorter than the type needs or when no case matches. Throws
     * JSONException if param is not a valid JSON array for TH, NOISE or SP. A null type throws
     * NullPointerException from the switch.
     */
    public Object getParamObj() throws JSONException {

        switch (type) {
            case MOTION:
                return new ParamMotion(param);
            // Example: param "[23,45]" gives ParamTH with T=23 and H=45; any elements after the
            // second are ignored.
            case TH:
                JSONArray ja = new JSONArray(param);
                if (ja != null && ja.length() >= 2) {
                    return new ParamTH(ja.getInt(0), ja.getInt(1));
                }
                break;
            case NOISE:
                ja = new JSONArray(param);
                if (ja != null && ja.length() >= 1) {
                    return new ParamNoise(ja.getInt(0));
                }
                break;
            case SP:
                ja = new JSONArray(param);
                if (ja != null && ja.length() >= 2) {
                    return new ParamSP(ja.getString(0), ja.getString(1));
                }
                break;
            default:
                break;
        }

        return null;
    }

    /**
     * Order matters here: type is read as an integer, so MOTION is 0 and SP is 3.
     */
    public static enum NVDeviceEventType {
        MOTION,
        TH,
        NOISE,
        SP;

    }

    public static class ParamMotion {

        public String imageUri;

        public ParamMotion(String imageUrl) {
            this.imageUri = imageUrl;
        }

        @Override
        public String toString() {
            return imageUri;
        }

    }

    public static class ParamTH {

        public int T;
        public int H;

        public ParamTH(int t, int h) {
            this.T = t;
            this.H = h;
        }

        @Override
        public String toString() {
            return new JSONArray().put(T).put(H).toString();
        }

    }

    public static class ParamNoise {

        public int level;

        public ParamNoise(int level) {
            this.level = level;
        }

        @Override
        public String toString() {
            return new JSONArray().put(level).toString();
        }

    }

    public static class ParamSP {

        public String userName;
        public String cameraName;

        public ParamSP(String userName, String cameraName) {
            this.userName = userName;
            this.cameraName = cameraName;
        }

        @Override
        public String toString() {
            return new JSONArray().put(userName).put(cameraName).toString();
        }

    }
}
