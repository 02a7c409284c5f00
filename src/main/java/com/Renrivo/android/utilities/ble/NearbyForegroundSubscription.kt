package com.renrivo.android.utilities.ble

import com.google.android.gms.nearby.messages.BleSignal
import com.google.android.gms.nearby.messages.Distance
import com.renrivo.android.utilities.ble.models.AirdentifyBase

/** A subscription to Nearby while the app is in the foreground (BleManager.startNearbyForegroundScanning). */
abstract class NearbyForegroundSubscription : NearbySubscription {
    abstract fun onBleSignalChanged(id: String, type: AirdentifyBase.Type, bleSignal: BleSignal?)
    abstract fun onDistanceChanged(id: String, type: AirdentifyBase.Type, distance: Distance?)
    abstract fun onSubscriptionExpired()
}
