/*
 * Unlock listener whose single method has an empty default body.
 */
package com.renrivo.labs.ride

interface DeviceUnlockCallback {
    fun onUnlock() {}
}
