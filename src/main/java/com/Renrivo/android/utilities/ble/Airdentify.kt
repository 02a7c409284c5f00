package com.renrivo.android.utilities.ble

import com.renrivo.android.utilities.ble.models.AirdentifyBase

/** A device near the phone as reported to subscribers (signal values in percent, distances in meters). */
class Airdentify(
    val id: String,
    val rssi: Int,
    val avgRssi: Int,
    val txPower: Int,
    val signal: Int,
    val avgSignal: Int,
    val distance: Double,
    val avgDistance: Double,
    val batteryPercent: Int?,
    val type: AirdentifyBase.Type,
    val os: String,
    val dType: DiscoveryType,
    val uid: String?,
    val configPending: Boolean,
    val lastSeen: Long
)
