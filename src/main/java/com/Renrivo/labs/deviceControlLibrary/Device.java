/*
 * Keeps the app-side state of one device: its name and mac, its decoded DeviceData, its connection
 * state, and the latest advertising data and signal strength. The constructor sets identity and
 * data. updateByBleDevice then merges in values from each BLE scan result. Data and connection
 * state change only through package-private setters, so only code in this package can change them.
 */
package com.renrivo.labs.deviceControlLibrary;

import android.bluetooth.le.ScanRecord;

import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.BleDevice;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.DeviceConnectionState;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceData;

/** A device as the app sees it: its name and mac, what was read from it, and its connection state. */
public class Device {
    private String name;
    private String mac;
    private DeviceData data;
    /**
     * A new Device reports DISCONNECTED until setConnectionState changes it.
     */
    private DeviceConnectionState connectionState = DeviceConnectionState.DISCONNECTED;
    private byte[] scanRecord;
    private ScanRecord scanRecordObj;
    private Integer rssi;

    public Device(String name, String mac, DeviceData data) {
        this.name = name;
        this.mac = mac;
        this.data = data;
    }

    /** Takes name, mac, rssi and advertising data of a found BLE device. */
    public void updateByBleDevice(BleDevice bleDevice) {
        // Only non-null values overwrite. A later scan result without a name keeps the earlier
        // name, and rssi stays null until some result carries one.
        if (bleDevice.getName() != null) name = bleDevice.getName();
        if (bleDevice.getAddress() != null) mac = bleDevice.getAddress();
        if (bleDevice.getRssi() != null) rssi = bleDevice.getRssi();
        // Both forms of the advertising data are taken only when the raw bytes are present, so
        // they always come from the same scan result.
        if (bleDevice.getScanRecord() != null) {
            scanRecord = bleDevice.getScanRecord();
            scanRecordObj = bleDevice.getScanRecordObj();
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public DeviceData getData() {
        return data;
    }

    /**
     * Package-private, so code outside this package can read data but not replace it.
     */
    void setData(DeviceData data) {
        this.data = data;
    }

    public DeviceConnectionState getConnectionState() {
        return connectionState;
    }

    /**
     * Package-private, like setData, so only code in this package changes the connection state.
     */
    void setConnectionState(DeviceConnectionState connectionState) {
        this.connectionState = connectionState;
    }

    public byte[] getScanRecord() {
        return scanRecord;
    }

    public ScanRecord getScanRecordObj() {
        return scanRecordObj;
    }

    public Integer getRssi() {
        return rssi;
    }
}
