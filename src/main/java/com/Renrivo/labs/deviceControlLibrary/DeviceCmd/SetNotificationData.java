package com.renrivo.labs.deviceControlLibrary.DeviceCmd;

import android.os.ParcelUuid;

/** A characteristic whose notifications are to be switched on or off. */
public class SetNotificationData {
    private final ParcelUuid serviceUuid;
    private final ParcelUuid characteristicUuid;
    private final boolean enable;

    public SetNotificationData(ParcelUuid serviceUuid, ParcelUuid characteristicUuid, boolean enable) {
        this.serviceUuid = serviceUuid;
        this.characteristicUuid = characteristicUuid;
        this.enable = enable;
    }

    public ParcelUuid getServiceUuid() {
        return serviceUuid;
    }

    public ParcelUuid getCharacteristicUuid() {
        return characteristicUuid;
    }

    /** The value BleConnection reads for action type 2: first byte 1 enables. */
    public byte[] getNotificationEnabledData() {
        return new byte[]{(byte) (enable ? 1 : 0)};
    }
}
