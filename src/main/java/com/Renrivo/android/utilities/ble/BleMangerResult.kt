/*
 * Callback for a BLE operation that either succeeds or fails with a message and an optional cause.
 */
package com.renrivo.android.utilities.ble

interface BleMangerResult {
    fun onSuccess()
    fun onError(message: String, throwable: Throwable? = null)
}
