/*
 * Jackson reads the private fields directly through @JsonProperty, so only the accessors the app
 * needs are written here.
 */
package com.melsatra.iot.common.model.device;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * A device as the IoT cloud keeps it: its id, whether it is online, and its units.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceUnits {
    @JsonProperty
    private String deviceID;
    /**
     * A missing online key leaves the default false, so an absent flag reads as offline.
     */
    @JsonProperty
    private boolean online;
    @JsonProperty
    private List<UnitObj> units;

    public DeviceUnits() {
    }

    /**
     * deviceID can be set but has no getter in this class.
     */
    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public boolean isOnline() {
        return online;
    }

    /**
     * May be null when the cloud sent no unit list.
     */
    public List<UnitObj> getUnits() {
        return units;
    }
}
