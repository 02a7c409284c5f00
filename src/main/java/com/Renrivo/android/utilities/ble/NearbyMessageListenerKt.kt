/*
 * Checks whether a Nearby message carries an iBeacon id, using Nearby's reserved namespace and
 * iBeacon type names.
 */
@file:JvmName("NearbyMessageListenerKt")

package com.renrivo.android.utilities.ble

import com.google.android.gms.nearby.messages.Message

fun Message.isIBeacon(): Boolean {
    return this.namespace == "__reserved_namespace" && this.type == "__i_beacon_id"
}
