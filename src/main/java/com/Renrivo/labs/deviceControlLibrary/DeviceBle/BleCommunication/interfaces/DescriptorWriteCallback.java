/*
 * Reports the result of a descriptor write, with the GATT connection, the descriptor and the
 * status code.
 */
package com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.interfaces;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;

public interface DescriptorWriteCallback {
    void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status);
}
