package com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.interfaces;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/** Called once per notification set, in order; isLast marks the last one. */
public interface SetNotificationsCallback {
    void onSetNotification(int index, boolean isLast, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);
}
