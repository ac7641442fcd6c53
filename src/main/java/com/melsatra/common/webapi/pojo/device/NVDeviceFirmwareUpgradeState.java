/*
 * The four firmware upgrade phases of a device, from nothing pending through the download to the
 * upgrade itself.
 */
package com.melsatra.common.webapi.pojo.device;

/**
 * Written as the ordinal (NO_UPDATE 0, READY_FOR_UPGRADE 1, DOWNLOADING 2, UPGRADING 3), so the
 * order is part of the wire format.
 */
public enum NVDeviceFirmwareUpgradeState {
    NO_UPDATE,
    READY_FOR_UPGRADE,
    DOWNLOADING,
    UPGRADING
}
