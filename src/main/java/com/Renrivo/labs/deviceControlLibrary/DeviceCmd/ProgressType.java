package com.renrivo.labs.deviceControlLibrary.DeviceCmd;

import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.enums.BleIntentType;

public enum ProgressType {
    ON_SCAN_STARTED(0), ON_DEVICE_FOUND(1), ON_DEVICE_UPDATED(2), ON_CONNECTING(3), ON_CONNECTED(4),
    ON_CONNECTION_READY(5), ON_DATA_CHANGED(6), ON_ACTION_SENT(7), ON_ACTION_FINISHED(8), ON_COMMAND_FINISHED(9),
    ON_COMMAND_ERROR(10), ON_DISCONNECTED(11);

    private final int numVal;

    ProgressType(int numVal) {
        this.numVal = numVal;
    }

    public int getNumVal() {
        return numVal;
    }

    /**
     * The progress a BLE event means, or null for those the modules do not follow. A device counts as connected
     * once its services are found and its notifications are set (ON_DESCRIPTOR_WRITE).
     */
    public static ProgressType parse(BleIntentType type) {
        if (type == null) return null;
        switch (type) {
            case SCAN_STARTED: return ON_SCAN_STARTED;
            case ON_DEVICE_FOUND: return ON_DEVICE_FOUND;
            case ON_DEVICE_UPDATED: return ON_DEVICE_UPDATED;
            case ON_CONNECTING: return ON_CONNECTING;
            case ON_DESCRIPTOR_WRITE: return ON_CONNECTED;
            case ON_DISCONNECTED: return ON_DISCONNECTED;
            default: return null;
        }
    }
}
