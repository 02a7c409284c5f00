package com.renrivo.labs.vianslock.ViansLockCmd;

import android.os.ParcelUuid;

import com.renrivo.labs.deviceControlLibrary.DeviceCmd.BleReadCommand;

/** Bytes for (or from) a lock characteristic. */
public class ViansLockBleCommand extends BleReadCommand {
    public ViansLockBleCommand(ParcelUuid characteristicUuid, byte[] data) {
        super(characteristicUuid, data);
    }
}
