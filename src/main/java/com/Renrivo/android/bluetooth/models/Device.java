/*
 * Copies the name, address, type and bond state of a BluetoothDevice, plus its advertised service
 * UUIDs as strings, into fields when built; later changes to the device are not reflected.
 */
package com.Renrivo.android.bluetooth.models;

import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;

import java.util.ArrayList;
import java.util.List;

/** A Bluetooth device found by a scan, as the app's Bluetooth scan posts it on the EventBus. */
public class Device {
    private final String name;
    private final String macAddress;
    private final List<String> uuids = new ArrayList<>();
    private final int type;
    private final boolean paired;
    private final boolean connected;

    public Device(BluetoothDevice device, List<ParcelUuid> serviceUuids, boolean connected) {
        // getName can return null.
        name = device.getName();
        macAddress = device.getAddress();
        // A null list leaves uuids empty; each ParcelUuid becomes its standard string form.
        if (serviceUuids != null) for (ParcelUuid u : serviceUuids) uuids.add(u.toString());
        type = device.getType();
        // Only BOND_BONDED counts, so a bond still in progress reads as not paired.
        paired = device.getBondState() == BluetoothDevice.BOND_BONDED;
        this.connected = connected;
    }

    public String getName() { return name; }
    public String getMacAddress() { return macAddress; }
    public List<String> getUUIDS() { return uuids; }
    public int getType() { return type; }
    public boolean isPaired() { return paired; }
    public boolean isConnected() { return connected; }
}
