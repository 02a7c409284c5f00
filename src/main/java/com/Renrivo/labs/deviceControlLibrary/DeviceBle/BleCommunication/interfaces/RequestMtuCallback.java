/*
 * Reports the changed MTU of a GATT connection and the status.
 */
package com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.interfaces;

import android.bluetooth.BluetoothGatt;

public interface RequestMtuCallback {
    void onMtuChanged(BluetoothGatt gatt, int mtu, int status);
}
