/*
 * Receives the result of a beacon list fetch: parsed beacons or the failure.
 */
package com.Renrivo.android.slitte.manager.Beacon

import com.Renrivo.android.slitte.data.model.AvailableBeacon

interface AvailableBeaconInterface {
    fun onResponseReceived(beacons: Array<AvailableBeacon>?)

    fun onError(e: Exception?)
}
