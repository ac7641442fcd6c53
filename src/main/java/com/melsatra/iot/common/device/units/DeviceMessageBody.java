/*
 * Maps a unit tag and its JSON body to the matching body class, so units read from the cloud hold
 * typed bodies. UnitObj and DeviceMessageUnit both call fromJson from their JSON creators, because
 * a body's class is known only once its tag is. Subclasses are plain field holders that Jackson
 * fills by field name.
 */
package com.melsatra.iot.common.device.units;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melsatra.iot.common.device.units.impl.AlarmBody;
import com.melsatra.iot.common.device.units.impl.AtmBody;
import com.melsatra.iot.common.device.units.impl.BatteryBody;
import com.melsatra.iot.common.device.units.impl.CO2Body;
import com.melsatra.iot.common.device.units.impl.FormaldehydeBody;
import com.melsatra.iot.common.device.units.impl.HumidityBody;
import com.melsatra.iot.common.device.units.impl.IndicatorBody;
import com.melsatra.iot.common.device.units.impl.PM25Body;
import com.melsatra.iot.common.device.units.impl.RTimerBody;
import com.melsatra.iot.common.device.units.impl.STimerBody;
import com.melsatra.iot.common.device.units.impl.SwitchBody;
import com.melsatra.iot.common.device.units.impl.TVOCBody;
import com.melsatra.iot.common.device.units.impl.TemperatureBody;
import com.melsatra.iot.common.device.units.impl.TriggerBody;
import com.melsatra.iot.common.device.units.impl.WorkModeBody;

import java.io.IOException;

/**
 * Content of one device unit. A unit tag is "type:index"; the type chooses the body class:
 * 10 switch, 11 repeat timer, 12 single timer, 13 alarm, 14 battery, 15 trigger (0 alarm,
 * 1 battery), 17 indicator (0 bell, 1 beep, 2 tone, 3 LED1, 4 LED2), 18 work mode, 20 CO2,
 * 21 PM2.5, 22 temperature, 23 humidity, 24 pressure, 25 formaldehyde, 26 TVOC.
 */
public abstract class DeviceMessageBody {

    /**
     * Skips unknown keys, so extra keys in a body do not make the read fail.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * Reads a body sent under the given unit tag. Returns null for a missing body or an unknown type.
     */
    public static DeviceMessageBody fromJson(String unitTag, JsonNode json) throws IOException {
        // JSON null counts as missing, so a unit sent without a body gets null instead of a body
        // full of defaults.
        if (unitTag == null || json == null || json.isNull()) {
            return null;
        }
        Class<? extends DeviceMessageBody> type;
        // Only the type before the colon picks the class: tag 22:1 gives 22 and so a
        // TemperatureBody, and a tag without a colon is taken whole.
        switch (unitTag.split(":")[0].trim()) {
            case "10": type = SwitchBody.class; break;
            case "11": type = RTimerBody.class; break;
            case "12": type = STimerBody.class; break;
            case "13": type = AlarmBody.class; break;
            case "14": type = BatteryBody.class; break;
            case "15": type = TriggerBody.class; break;
            case "17": type = IndicatorBody.class; break;
            case "18": type = WorkModeBody.class; break;
            case "20": type = CO2Body.class; break;
            case "21": type = PM25Body.class; break;
            case "22": type = TemperatureBody.class; break;
            case "23": type = HumidityBody.class; break;
            case "24": type = AtmBody.class; break;
            case "25": type = FormaldehydeBody.class; break;
            case "26": type = TVOCBody.class; break;
            // Unknown types such as 16 or 19 return null instead of failing, so the unit still
            // reads, just without a body.
            default: return null;
        }
        // A body whose values do not fit the chosen class's fields makes treeToValue throw, and
        // the IOException goes to the caller.
        return MAPPER.treeToValue(json, type);
    }
}
