/*
 * Bit-mask helpers for Type: isType is true when any flag bit is shared, and shortName checks
 * Beacon first, so All is labelled "iB".
 */
@file:JvmName("AirdentifyBaseKt")

package com.renrivo.android.utilities.ble.models

fun AirdentifyBase.Type.isType(flags: Int): Boolean = (flag and flags) != 0

fun AirdentifyBase.Type.shortName(): String {
    return if (AirdentifyBase.Type.Beacon.isType(flag)) "iB"
    else if (AirdentifyBase.Type.PersonId.isType(flag)) "iD"
    else if (AirdentifyBase.Type.DeviceId.isType(flag)) "dV"
    else "??"
}
