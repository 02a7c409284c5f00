/*
 * Listener for connection changes; onMotorServiceDiscovered has an empty default, so overriding it
 * is optional.
 */
package com.renrivo.labs.ride

interface DeviceConnectionCallback {
    fun onConnectionStateChanged(connected: Boolean, name: String, address: String)
    fun onMotorServiceDiscovered() {}
}
