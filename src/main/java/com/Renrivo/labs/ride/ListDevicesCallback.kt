/*
 * Receives one BluetoothDevice per onResult call, or a text message through onError.
 */
package com.renrivo.labs.ride

import android.bluetooth.BluetoothDevice

interface ListDevicesCallback {
    fun onResult(device: BluetoothDevice)
    fun onError(msg: String)
}
