package com.melsatra.db;

/**
 * A delay timer set on a device, kept on the phone so its countdown can be shown again.
 */
public class DelayUnit {
    public String deviceID;
    public int delayMinute;
    /** When the delay was set, in epoch milliseconds. */
    public long initTime;
    /** Power state applied when the delay runs out. */
    public boolean isOn;
}
