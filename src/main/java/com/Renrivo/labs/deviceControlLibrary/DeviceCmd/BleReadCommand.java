/*
 * Pairs a characteristic UUID, with an optional service UUID, and a byte array. The fields are
 * protected and final, so subclasses can read them but not replace them. The array is kept by
 * reference, and the getter returns that same array.
 */
package com.renrivo.labs.deviceControlLibrary.DeviceCmd;

import android.os.ParcelUuid;

/** A characteristic of a device (service optional) and the bytes read from or meant for it. */
public class BleReadCommand {
    protected final ParcelUuid serviceUuid;
    protected final ParcelUuid characteristicUuid;
    protected final byte[] rawData;

    public BleReadCommand(ParcelUuid characteristicUuid, byte[] rawData) {
        // The two-argument form leaves serviceUuid null.
        this(null, characteristicUuid, rawData);
    }

    public BleReadCommand(ParcelUuid serviceUuid, ParcelUuid characteristicUuid, byte[] rawData) {
        this.serviceUuid = serviceUuid;
        this.characteristicUuid = characteristicUuid;
        this.rawData = rawData;
    }

    public ParcelUuid getServiceUuid() {
        return serviceUuid;
    }

    public ParcelUuid getCharacteristicUuid() {
        return characteristicUuid;
    }

    public byte[] getRawData() {
        return rawData;
    }
}
