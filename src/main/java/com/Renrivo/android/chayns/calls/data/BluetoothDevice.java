package com.Renrivo.android.chayns.calls.data;

/** A classic Bluetooth device found by a scan, answered to a page. */
public class BluetoothDevice {
    private String name;
    private String mac;
    private Object uuids;
    private int type;
    private boolean paired;
    private boolean connected;

    public BluetoothDevice(String name, String mac, Object uuids, int type, boolean paired, boolean connected) {
        this.name = name;
        this.mac = mac;
        this.uuids = uuids;
        this.type = type;
        this.paired = paired;
        this.connected = connected;
    }
}
