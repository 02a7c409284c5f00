/*
 * Tests whether a capability's bit is set in a flag set given as an Int, a Short or bytes.
 */
@file:JvmName("BleCapabilitiesKt")

package com.renrivo.android.utilities.ble

import com.renrivo.utilities.helper.extensions.toInt

fun BleCapabilities.hasCapability(flags: Int): Boolean {
    // Parsed as (flag and flags) != 0, so it is true when the bit is present; e.g.
    // ADVERTISE_DEVICE_ID with flags 0b0110 gives 0b0100, which is true.
    return flag and flags != 0
}

fun BleCapabilities.hasCapability(flags: Short): Boolean {
    return this.hasCapability(flags.toInt())
}

fun BleCapabilities.hasCapability(flags: ByteArray): Boolean {
    return this.hasCapability(flags.toInt())
}
