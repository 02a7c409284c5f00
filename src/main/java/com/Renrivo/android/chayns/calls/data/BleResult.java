/*
 * Starts with only the command number. The result, device data, Wi-Fi MAC address and access point
 * are filled in afterwards through setters. Any that are never set stay 0 or null.
 */
package com.Renrivo.android.chayns.calls.data;

/** The answer of a Bluetooth LE peripheral to a command. */
public class BleResult {
    private int command;
    /**
     * Stays 0 until setResult is called.
     */
    private int result;
    private BleDevice bleDevice;
    private String wlanMacAddress;
    private BleAccessPoint accessPoint;

    public BleResult(int command) {
        this.command = command;
    }

    public int getCommand() { return command; }

    public int getResult() { return result; }

    public void setResult(int result) { this.result = result; }

    public BleDevice getBleDevice() { return bleDevice; }

    public void setBleDevice(BleDevice bleDevice) { this.bleDevice = bleDevice; }

    public String getWlanMacAddress() { return wlanMacAddress; }

    public void setWlanMacAddress(String wlanMacAddress) { this.wlanMacAddress = wlanMacAddress; }

    public BleAccessPoint getAccessPoint() { return accessPoint; }

    public void setAccessPoint(BleAccessPoint accessPoint) { this.accessPoint = accessPoint; }
}
