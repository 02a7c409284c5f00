/*
 * Receives events from the BLE layer in addition to BleErrorCallback's error reports: a yes/no
 * check on each scan result's record and manufacturer data, state updates tagged with a
 * BleIntentType, and new characteristic values.
 */
package com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.interfaces;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.le.ScanRecord;

import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.BleDevice;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.BleErrorCallback;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.enums.BleIntentType;

public interface BleCallback extends BleErrorCallback {
    boolean onVerifyScanRecord(BluetoothDevice device, ScanRecord scanRecord, byte[] manufacturerData);

    void onUpdate(BleDevice bleDevice, BleIntentType type);

    void onDataChanged(BleDevice bleDevice, BluetoothGattCharacteristic gattCharacteristic, byte[] newValue);
}
