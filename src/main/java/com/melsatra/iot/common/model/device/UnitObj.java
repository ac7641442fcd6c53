/*
 * A unit's tag names its kind, unitID is the cloud's id for it, and body is its typed content,
 * chosen by the tag. With NON_NULL inclusion, fields left null are omitted when sent, so a get
 * command goes out with no body and no lastSync.
 */
package com.melsatra.iot.common.model.device;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.melsatra.iot.common.device.units.DeviceMessageBody;

import java.io.IOException;

/**
 * One unit of a device, as read from the cloud or sent to it. A unit sent carries an action: "set"
 * stores its body on the device, "get" asks the device to report the unit.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class UnitObj {
    public static final String ACTION_SET = "set";
    public static final String ACTION_GET = "get";

    @JsonProperty
    private String unitTag;
    @JsonProperty
    private Integer unitID;
    @JsonProperty
    private String action;
    @JsonProperty
    private DeviceMessageBody body;
    /** Epoch milliseconds of the unit's last report. */
    @JsonProperty
    private Long lastSync;

    /**
     * Used to build commands; lastSync stays null here and so is never sent.
     */
    public UnitObj(String unitTag, Integer unitID, String action, DeviceMessageBody body) {
        this.unitTag = unitTag;
        this.unitID = unitID;
        this.action = action;
        this.body = body;
    }

    /**
     * Jackson builds units read from JSON here, so the body can be typed from the tag; an unknown
     * tag type leaves body null.
     */
    @JsonCreator
    UnitObj(@JsonProperty("unitTag") String unitTag, @JsonProperty("unitID") Integer unitID,
            @JsonProperty("action") String action, @JsonProperty("body") JsonNode body,
            @JsonProperty("lastSync") Long lastSync) throws IOException {
        this(unitTag, unitID, action, DeviceMessageBody.fromJson(unitTag, body));
        // Set after delegating, because the public constructor takes no lastSync.
        this.lastSync = lastSync;
    }

    public String getUnitTag() {
        return unitTag;
    }

    public Integer getUnitID() {
        return unitID;
    }

    public DeviceMessageBody getBody() {
        return body;
    }

    public Long getLastSync() {
        return lastSync;
    }
}
