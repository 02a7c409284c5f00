package com.renrivo.labs.deviceControlLibrary.DeviceCmd;

import android.bluetooth.le.ScanRecord;

import com.renrivo.labs.deviceControlLibrary.DeviceCmd.Exception.DeviceException;

/** What is known of a device: its module's subclass parses reads and advertising data into it. */
public abstract class DeviceData {
    protected transient String mac;

    /** @return true if the read changed the data */
    public abstract boolean update(BleReadCommand readCommand) throws DeviceException;

    public void updateByScanRecord(byte[] scanRecord, ScanRecord scanRecordObj, String mac) {
        this.mac = mac;
    }
}
