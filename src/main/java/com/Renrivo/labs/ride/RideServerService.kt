/*
 * Builds the primary GATT service hosted on this device, with three characteristics for unlock,
 * power and drive that peers can only write.
 */
package com.renrivo.labs.ride

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService

internal object RideServerService {

    fun createRideServerService(): BluetoothGattService {
        val svc = BluetoothGattService(UUIDs.BleRideServerService, BluetoothGattService.SERVICE_TYPE_PRIMARY)

        // Each characteristic pairs PROPERTY_WRITE with PERMISSION_WRITE, so peers can write but
        // cannot read or get notifications, and none has a descriptor.
        val chrUnlock = BluetoothGattCharacteristic(UUIDs.BleRideChrUnlock,
            BluetoothGattCharacteristic.PROPERTY_WRITE,
            BluetoothGattCharacteristic.PERMISSION_WRITE)

        val chrPwrState = BluetoothGattCharacteristic(UUIDs.BleRideChrPower,
            BluetoothGattCharacteristic.PROPERTY_WRITE,
            BluetoothGattCharacteristic.PERMISSION_WRITE)

        val chrDrive = BluetoothGattCharacteristic(UUIDs.BleRideChrDrive,
            BluetoothGattCharacteristic.PROPERTY_WRITE,
            BluetoothGattCharacteristic.PERMISSION_WRITE)

        // Each call builds a fresh service object, so callers get independent instances.
        svc.addCharacteristic(chrUnlock)
        svc.addCharacteristic(chrPwrState)
        svc.addCharacteristic(chrDrive)

        return svc
    }
}
