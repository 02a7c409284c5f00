/*
 * Reports BLE advertising start results to the shared logger, and with no logger set both outcomes
 * pass silently.
 */
package com.renrivo.labs.ride

import android.bluetooth.le.AdvertiseCallback
import android.bluetooth.le.AdvertiseSettings

internal class RideManagerAdvertiseCallback constructor(): AdvertiseCallback() {

    override fun onStartSuccess(settingsInEffect: AdvertiseSettings) {
        MelexUtilities.log?.i(RideManager.TAG, "LE Advertise Started.")
    }

    /**
     * errorCode is logged as a raw number, not mapped to a name.
     */
    override fun onStartFailure(errorCode: Int) {
        MelexUtilities.log?.w(RideManager.TAG, "LE Advertise Failed: $errorCode")
    }
}
