package com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.interfaces;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/** Result of a read (0), write (1) or set-notification (2) action. */
public interface CharacteristicActionCallback {
    void onCharacteristicAction(int bleActionType, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);
}
