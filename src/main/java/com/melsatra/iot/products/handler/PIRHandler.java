/*
 * Gives typed access to the units of a PIR motion sensor: unitTags tells the DeviceHandler base
 * which tags this device carries, and each getter looks its tag up through the base's getBody and
 * casts the result to that unit's body class.
 */
package com.melsatra.iot.products.handler;

import com.melsatra.iot.common.device.units.impl.AlarmBody;
import com.melsatra.iot.common.device.units.impl.BatteryBody;
import com.melsatra.iot.common.device.units.impl.IndicatorBody;
import com.melsatra.iot.common.device.units.impl.TriggerBody;
import com.melsatra.iot.common.device.units.impl.WorkModeBody;

/**
 * PIR sensor: alarm (13:0), battery (14:0), alarm and battery triggers (15:0, 15:1), the indicators
 * bell, beep, tone, LED1 and LED2 (17:0 to 17:4) and the work mode (18:0).
 */
public class PIRHandler extends DeviceHandler {

    @Override
    protected String[] unitTags() {
        // The getters below look up these same strings, so a tag added, removed or renamed here
        // must change in its getter as well.
        return new String[] {"13:0", "14:0", "15:0", "15:1", "17:0", "17:1", "17:2", "17:3", "17:4", "18:0"};
    }

    public AlarmBody getAlarm() {
        // The cast throws ClassCastException if getBody yields another body type for this tag;
        // every getter in this class behaves the same way.
        return (AlarmBody) getBody("13:0");
    }

    public BatteryBody getBattery() {
        return (BatteryBody) getBody("14:0");
    }

    public TriggerBody getAlarmTrigger() {
        return (TriggerBody) getBody("15:0");
    }

    public TriggerBody getBatteryTrigger() {
        return (TriggerBody) getBody("15:1");
    }

    public IndicatorBody getBell() {
        return (IndicatorBody) getBody("17:0");
    }

    public IndicatorBody getBeep() {
        return (IndicatorBody) getBody("17:1");
    }

    public IndicatorBody getTone() {
        return (IndicatorBody) getBody("17:2");
    }

    public IndicatorBody getLED1() {
        return (IndicatorBody) getBody("17:3");
    }

    public IndicatorBody getLED2() {
        return (IndicatorBody) getBody("17:4");
    }

    public WorkModeBody getWorkMode() {
        return (WorkModeBody) getBody("18:0");
    }
}
