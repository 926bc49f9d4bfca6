/*
 * Describes a handwriting pad found over BLE and identified by its address alone. Equality and
 * hashing both use only the address, so a list or set keeps one entry per pad whatever its name,
 * active flag, status or timestamp.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.context.LPConstants;

/**
 * A handwriting pad met over BLE, kept in the recent-device history. Two devices are equal when
 * their addresses are.
 */
public class LPBleDevice {
    public String address;
    public String name;
    public boolean isActive;
    public long timestamp;
    public LPConstants.ZXYBConnectStatus status;

    public LPBleDevice(String address, String name) {
        this.address = address;
        this.name = name;
    }

    public LPBleDevice(String address, String name, boolean isActive) {
        this(address, name);
        this.isActive = isActive;
    }

    /**
     * Records the connect time as wall-clock milliseconds since the epoch.
     */
    public void updateConnectTime() {
        timestamp = System.currentTimeMillis();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LPBleDevice)) return false;
        // A null address equals only another null address, which keeps equals consistent with
        // hashCode returning 0 for null.
        return address != null ? address.equals(((LPBleDevice) o).address) : ((LPBleDevice) o).address == null;
    }

    @Override
    public int hashCode() {
        return address != null ? address.hashCode() : 0;
    }
}
