/*
 * A device of type Beacon whose id comes from BleManager.formatDeviceId(major, minor). Because
 * equality uses type and id, two beacons with the same major and minor match even with different
 * MAC addresses. Major and minor are used only in toString.
 */
package com.renrivo.android.utilities.ble.models

import com.renrivo.android.utilities.ble.BleManager

class AirdentifyBeacon(
    macAddress: String,
    os: String,
    private val major: Int,
    private val minor: Int,
    uid: String,
    rssi: Int,
    txPower: Int,
    batteryPercent: Int? = null
) :
    AirdentifyBase(
        AirdentifyBase.Type.Beacon,
        macAddress,
        BleManager.formatDeviceId(major, minor),
        os,
        rssi,
        txPower,
        uid,
        batteryPercent
    ) {

    override fun toString(): String {
        return "AirdentifyBeacon(id: $id, major=$major, minor=$minor, ${super.toString(false)})"
    }
}
