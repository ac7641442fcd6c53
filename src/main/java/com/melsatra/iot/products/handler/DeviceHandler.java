/*
 * A handler holds the units last read from a device; subclasses list the tags they expect and read
 * typed bodies by tag. Commands copy each tag's unitID from those units, so setUnits must come
 * before building commands.
 */
package com.melsatra.iot.products.handler;

import com.melsatra.iot.common.device.units.DeviceMessageBody;
import com.melsatra.iot.common.model.device.UnitObj;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the units of one kind of device and builds the unit commands sent to it.
 */
public abstract class DeviceHandler {
    private List<UnitObj> units;

    /**
     * Tags of the units this kind of device has.
     */
    protected abstract String[] unitTags();

    public void setUnits(List<UnitObj> units) {
        this.units = units;
    }

    /**
     * Asks the device to report the given units, or all its units when unitTags is null.
     */
    public List<UnitObj> actionGet(List<String> unitTags) {
        // A given list is used as it is, so an empty list gives no commands; only null falls back
        // to every tag of the subclass.
        List<String> tags = unitTags;
        if (tags == null) {
            tags = new ArrayList<String>();
            for (String tag : unitTags()) {
                tags.add(tag);
            }
        }
        List<UnitObj> ret = new ArrayList<UnitObj>();
        for (String tag : tags) {
            // A tag not found among the units gets a null unitID, which UnitObj leaves out of the
            // JSON.
            ret.add(new UnitObj(tag, findUnitID(tag), UnitObj.ACTION_GET, null));
        }
        return ret;
    }

    /**
     * Stores the body in the unit with the given tag.
     */
    public List<UnitObj> actionSet(String utag, DeviceMessageBody body) {
        List<UnitObj> ret = new ArrayList<UnitObj>();
        ret.add(new UnitObj(utag, findUnitID(utag), UnitObj.ACTION_SET, body));
        return ret;
    }

    /**
     * Body of the unit last read under the tag, or null when there is none.
     */
    protected DeviceMessageBody getBody(String utag) {
        UnitObj unit = findUnit(utag);
        return unit == null ? null : unit.getBody();
    }

    private Integer findUnitID(String utag) {
        UnitObj unit = findUnit(utag);
        return unit == null ? null : unit.getUnitID();
    }

    /**
     * A linear search that returns the first unit whose tag matches. utag must not be null, and
     * null units give null.
     */
    private UnitObj findUnit(String utag) {
        if (units != null) {
            for (UnitObj unit : units) {
                if (utag.equals(unit.getUnitTag())) {
                    return unit;
                }
            }
        }
        return null;
    }
}
