package com.renrivo.android.utilities.ble

import com.google.android.gms.nearby.messages.BleSignal
import com.google.android.gms.nearby.messages.Distance
import com.renrivo.android.utilities.ble.models.AirdentifyBase.Type

/** Receives what NearbyMessageListener makes of Nearby messages. */
interface NearbyMessageReceiver {
    fun onFound(id: String, os: String, type: Type)
    fun onLost(id: String, type: Type)
    fun onBleSignalChanged(id: String, type: Type, bleSignal: BleSignal)
    fun onDistanceChanged(id: String, type: Type, distance: Distance)
}
