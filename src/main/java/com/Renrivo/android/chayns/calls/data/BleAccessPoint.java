package com.Renrivo.android.chayns.calls.data;

/** A Wi-Fi access point a Bluetooth LE peripheral reports. */
public class BleAccessPoint {
    private String ssid;
    private int security;
    private int rssi;
    private boolean connected;

    public BleAccessPoint(String ssid, byte security, byte rssi, boolean connected) {
        this.ssid = ssid;
        this.security = security;
        this.rssi = rssi;
        this.connected = connected;
    }
}
