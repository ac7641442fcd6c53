/*
 * Plain Serializable data for one switch timer: the days it runs, the time of day, the power state
 * and whether it repeats.
 */
package com.melsatra.misc;

import java.io.Serializable;
import java.util.HashMap;

/**
 * One weekly timer of a smart switch as the timer settings screen edits it.
 */
public class SwitchTimerObj implements Serializable {
    /**
     * Fixed, so serialized copies survive recompiling while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /** Selected weekdays, 1 = Monday ... 7 = Sunday. */
    public HashMap<Integer, Boolean> checkDays = new HashMap<Integer, Boolean>();
    public int hourOfDay;
    public int minute;
    /** Power state the timer applies. */
    public boolean isOn;
    /** Repeat every week rather than only once. */
    public boolean isRepeat = true;
}
