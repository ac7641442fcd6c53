/*
 * Maps the temperature and humidity watch to short keys: on, tl and th for the temperature bounds,
 * and hl and hh for the humidity bounds.
 */
package com.melsatra.common.webapi.pojo.device.function;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Whether the device watches temperature and humidity, and the ranges (degrees C, percent) outside
 * which it raises an event. Unset bounds stay null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NVDeviceFunctionSettingTH {

    @JsonProperty("on")
    public Boolean on;

    @JsonProperty("tl")
    public Integer tempLow;

    /**
     * The key th here is the high temperature bound, while th in NVDeviceFunctionSetting names
     * this whole object.
     */
    @JsonProperty("th")
    public Integer tempHigh;

    @JsonProperty("hl")
    public Integer humiLow;

    @JsonProperty("hh")
    public Integer humiHigh;

    public NVDeviceFunctionSettingTH() {
    }
}
