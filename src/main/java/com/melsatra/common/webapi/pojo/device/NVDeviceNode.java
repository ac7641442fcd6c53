/*
 * Describes one device and merges several views of it into one node. copyFromCloudNode takes the
 * ID, name, owner, online, server, key, newest firmware and unread fields. copyFromLocalNode takes
 * the serial, firmware, local key, address, switches, Wi-Fi and upgrade state fields.
 * mergeLiveInfo overlays a live-info reply. Every copy skips null source fields, so merging never
 * erases a known value. reachable, kept out of JSON, records which sources contributed and drives
 * isConnectable.
 */
package com.melsatra.common.webapi.pojo.device;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVDeviceNode {

    @JsonProperty("DA")
    public String address;

    @JsonProperty("AO")
    public Boolean audio;

    @JsonProperty("CF")
    public String currentFirmware;

    @JsonProperty("DID")
    public Long deviceID;

    @JsonProperty("DN")
    public String deviceName;

    @JsonProperty("FP")
    public Boolean flip;

    @JsonProperty("KEY")
    public String key;

    @JsonProperty("LT")
    public Boolean light;

    /**
     * Kept out of JSON; within this class it changes only through copyFromLocalNode.
     */
    @JsonIgnore
    public String localKey;

    @JsonProperty("NF")
    public String newestFirmware;

    @JsonProperty("OE")
    public Boolean online;

    @JsonProperty("UID")
    public Long ownerID;

    @JsonProperty("UN")
    public String ownerName;

    @JsonProperty("SD")
    public Boolean sdcard;

    @JsonProperty("DSN")
    public String serialNumber;

    @JsonProperty("SA")
    public String serverAddr;

    @JsonProperty("UR")
    public Integer unread;

    @JsonProperty("US")
    @JsonFormat(shape = JsonFormat.Shape.NUMBER_INT)
    public NVDeviceFirmwareUpgradeState upgradeState;

    @JsonProperty("WL")
    public Integer wifiSL;

    @JsonProperty("WD")
    public String wifiSSID;

    /**
     * Defaults to CLOUD, so a node built by Jackson counts as cloud-sourced until code marks it
     * otherwise.
     */
    @JsonIgnore
    public NodeReachable reachable = NodeReachable.CLOUD;

    /**
     * A LOCAL or BOTH_CLOUD_LOCAL node is connectable regardless of online, a CLOUD node needs
     * online non-null and true, and UNKNOWN never is; && binding tighter than || is what groups
     * the last condition.
     */
    public boolean isConnectable() {
        if(this.reachable == NodeReachable.LOCAL ||
                this.reachable == NodeReachable.BOTH_CLOUD_LOCAL ||
                this.reachable == NodeReachable.CLOUD && online != null && online.booleanValue()) {
            return true;
        }
        return false;
    }

    public static enum NodeReachable {
        UNKNOWN,
        CLOUD,
        LOCAL,
        BOTH_CLOUD_LOCAL
    }

    /**
     * Copies only the non-null local-group fields and does nothing for a null node; deviceID, name
     * and owner stay untouched.
     */
    private NVDeviceNode copyFromLocalNode(NVDeviceNode node) {
        if(node != null) {
            if(node.serialNumber != null) {
                this.serialNumber = node.serialNumber;
            }
            if(node.currentFirmware != null) {
                this.currentFirmware = node.currentFirmware;
            }
            if(node.localKey != null) {
                this.localKey = node.localKey;
            }
            if(node.address != null) {
                this.address = node.address;
            }
            if(node.audio != null) {
                this.audio = node.audio;
            }
            if(node.flip != null) {
                this.flip= node.flip;
            }
            if(node.light != null) {
                this.light = node.light;
            }
            if(node.sdcard != null) {
                this.sdcard = node.sdcard;
            }
            if(node.wifiSSID != null) {
                this.wifiSSID = node.wifiSSID;
            }
            if(node.wifiSL != null) {
                this.wifiSL = node.wifiSL;
            }
            if(node.upgradeState != null) {
                this.upgradeState = node.upgradeState;
            }
        }
        return this;
    }

    /**
     * Requires a non-null node; a null argument throws NullPointerException at the first field
     * read.
     */
    private NVDeviceNode copyFromCloudNode(NVDeviceNode node) {
        if(node.deviceID != null) {
            this.deviceID = node.deviceID;
        }
        if(node.deviceName != null) {
            this.deviceName = node.deviceName;
        }
        if(node.ownerID != null) {
            this.ownerID = node.ownerID;
        }
        if(node.ownerName != null) {
            this.ownerName = node.ownerName;
        }
        if(node.online != null) {
            this.online= node.online;
        }
        if(node.serverAddr != null) {
            this.serverAddr = node.serverAddr;
        }
        if(node.key != null) {
            this.key= node.key;
        }
        if(node.newestFirmware != null) {
            this.newestFirmware = node.newestFirmware;
        }
        if(node.unread != null) {
            this.unread= node.unread;
        }
        return this;
    }

    /**
     * The result may be the argument rather than this, so callers must keep the returned node.
     */
    public NVDeviceNode mergeNode(NVDeviceNode node) {
        return NVDeviceNode.mergeNodeIntoFirstOne(this, node);
    }

    /**
     * Overwrites fields with every non-null live-info value but leaves reachable, ID, name and
     * owner alone; a null liveinfo returns this unchanged.
     */
    public NVDeviceNode mergeLiveInfo(NVDeviceLiveinfo liveinfo) {

        if(liveinfo != null) {
            if(liveinfo.online != null) {
                this.online = liveinfo.online;
            }
            if(liveinfo.server != null) {
                this.serverAddr = liveinfo.server;
            }
            if(liveinfo.currentFirmware != null) {
                this.currentFirmware = liveinfo.currentFirmware;
            }
            if(liveinfo.newestFirmware != null) {
                this.newestFirmware = liveinfo.newestFirmware;
            }
            if(liveinfo.unread != null) {
                this.unread = liveinfo.unread;
            }
            if(liveinfo.key != null) {
                this.key = liveinfo.key;
            }
            if(liveinfo.address != null) {
                this.address = liveinfo.address;
            }
            if(liveinfo.audio != null) {
                this. audio = liveinfo.audio;
            }
            if(liveinfo.flip != null) {
                this.flip = liveinfo.flip;
            }
            if(liveinfo.light != null) {
                this.light = liveinfo.light;
            }
            if(liveinfo.sdcard != null) {
                this.sdcard = liveinfo.sdcard;
            }
            if(liveinfo.wifiSSID != null) {
                this.wifiSSID = liveinfo.wifiSSID;
            }
            if(liveinfo.wifiSL != null) {
                this.wifiSL = liveinfo.wifiSL;
            }
            if(liveinfo.upgradeState != null) {
                this.upgradeState = liveinfo.upgradeState;
            }
        }

        return this;
    }

    /**
     * Copies the non-null fields of both groups from node, but not reachable.
     */
    public NVDeviceNode copyNode(NVDeviceNode node) {
        this.copyFromCloudNode(node);
        this.copyFromLocalNode(node);
        return this;
    }

    /**
     * Keeps whichever node already covers the other source. With first LOCAL and second CLOUD,
     * second is marked BOTH_CLOUD_LOCAL and takes first's local fields. With first CLOUD and
     * second LOCAL, first is marked BOTH_CLOUD_LOCAL and takes second's local fields. Equal
     * reachable values, a second already BOTH_CLOUD_LOCAL, or a second that is UNKNOWN return
     * second unchanged. A null second returns first, and a null first returns second.
     */
    protected static NVDeviceNode mergeNodeIntoFirstOne(NVDeviceNode first, NVDeviceNode second) {

        if (first != null) {
            if (second == null) {
                second = first;
            } else if(second.reachable == first.reachable ||
                    second.reachable == NodeReachable.BOTH_CLOUD_LOCAL) {
                // same source or already merged: keep second as it is
            } else if(second.reachable == NodeReachable.CLOUD) {
                second.reachable = NodeReachable.BOTH_CLOUD_LOCAL;
                // Only local-group fields move, so second's cloud fields win and any cloud field
                // held only by first is dropped.
                second.copyFromLocalNode(first);
            } else if(second.reachable == NodeReachable.LOCAL) {
                first.reachable = NodeReachable.BOTH_CLOUD_LOCAL;
                first.copyFromLocalNode(second);
                second = first;
            }
        }
        return second;
    }
}
