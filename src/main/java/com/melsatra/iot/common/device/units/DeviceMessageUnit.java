/*
 * The tag and body pair used inside timer and trigger bodies. Reading it uses the same tag-driven
 * body lookup as UnitObj.
 */
package com.melsatra.iot.common.device.units;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

/**
 * A unit command nested in another body: the action of a timer or a trigger.
 */
public class DeviceMessageUnit {
    public String unitTag;
    public DeviceMessageBody body;

    public DeviceMessageUnit(String unitTag, DeviceMessageBody body) {
        this.unitTag = unitTag;
        this.body = body;
    }

    @JsonCreator
    DeviceMessageUnit(@JsonProperty("unitTag") String unitTag, @JsonProperty("body") JsonNode body)
            throws IOException {
        // The raw body is typed by its tag, so an unknown type leaves body null.
        this(unitTag, DeviceMessageBody.fromJson(unitTag, body));
    }
}
