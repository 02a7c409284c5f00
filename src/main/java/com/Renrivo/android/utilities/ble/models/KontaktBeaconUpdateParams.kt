package com.renrivo.android.utilities.ble.models

import android.content.Context
import com.kontakt.sdk.android.common.profile.RemoteBluetoothDevice

/** What KontaktBeaconUpdateTask needs: the beacon, its id and whom to tell the result. */
class KontaktBeaconUpdateParams(
    val context: Context,
    val device: RemoteBluetoothDevice?,
    val uid: String,
    val callback: Callback
) {
    private val startMs = System.currentTimeMillis()

    /** Time since the update started, for logs. */
    fun runtime(): String = "${System.currentTimeMillis() - startMs} ms"

    interface Callback {
        fun onSuccess()
        fun onError(message: String, throwable: Throwable?)
    }
}
