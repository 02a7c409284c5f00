/*
 * Static helpers that test a characteristic's property bits for write and notify support, and that
 * validate and name the integer BLE action types.
 */
package com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication;

import android.bluetooth.BluetoothGattCharacteristic;

/** Characteristic properties and the names of the BLE action types (0 read, 1 write, 2 set notification). */
public class BleUtil {

    public static boolean isCharacteristicWritable(BluetoothGattCharacteristic characteristic) {
        // True if either write-with-response or write-without-response is set. A characteristic
        // that only allows reading gives false.
        return (characteristic.getProperties() & (BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0;
    }

    public static boolean isCharacteristicNotifiable(BluetoothGattCharacteristic characteristic) {
        // True if either notify or indicate is set.
        return (characteristic.getProperties() & (BluetoothGattCharacteristic.PROPERTY_NOTIFY
                | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0;
    }

    public static boolean isValidBleActionType(int bleActionType) {
        // Accepts exactly 0, 1 and 2, the same values the switch below names. For example, 3 is
        // invalid and is named UNKNOWN(3).
        return bleActionType >= 0 && bleActionType <= 2;
    }

    public static String getBleActionTypeName(int bleActionType) {
        switch (bleActionType) {
            case 0: return "READ";
            case 1: return "WRITE";
            case 2: return "SET_NOTIFICATION";
            default: return "UNKNOWN(" + bleActionType + ")";
        }
    }
}
