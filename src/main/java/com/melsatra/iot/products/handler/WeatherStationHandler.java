/*
 * Gives typed access to a weather station's sensor units: unitTags names the tags for the
 * DeviceHandler base, and each getter casts what getBody returns for its tag to the matching body
 * class.
 */
package com.melsatra.iot.products.handler;

import com.melsatra.iot.common.device.units.impl.AtmBody;
import com.melsatra.iot.common.device.units.impl.CO2Body;
import com.melsatra.iot.common.device.units.impl.HumidityBody;
import com.melsatra.iot.common.device.units.impl.PM25Body;
import com.melsatra.iot.common.device.units.impl.TemperatureBody;

/**
 * Weather station: CO2 (20:0), PM2.5 (21:0), temperature (22:0), humidity (23:0) and pressure (24:0).
 */
public class WeatherStationHandler extends DeviceHandler {

    @Override
    protected String[] unitTags() {
        // The getters below use the same strings, so a tag changed here must change there as well.
        return new String[] {"20:0", "21:0", "22:0", "23:0", "24:0"};
    }

    public CO2Body getCO2() {
        return (CO2Body) getBody("20:0");
    }

    public PM25Body getPM25() {
        return (PM25Body) getBody("21:0");
    }

    public TemperatureBody getTemperature() {
        return (TemperatureBody) getBody("22:0");
    }

    public HumidityBody getHumidity() {
        return (HumidityBody) getBody("23:0");
    }

    public AtmBody getAtm() {
        return (AtmBody) getBody("24:0");
    }
}
