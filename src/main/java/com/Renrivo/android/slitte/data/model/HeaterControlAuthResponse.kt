package com.Renrivo.android.slitte.data.model

import com.Renrivo.android.chayns.calls.action.general.HeaterControlCall.HeaterControlResult.HeaterException

/** Answer of the heater backend: a new device password to set and the longest heating time allowed. */
class HeaterControlAuthResponse(
    val newPassword: String? = null,
    val maxHeatTime: Int? = null
) {
    interface Callback {
        fun onResponseReceived(authResponse: HeaterControlAuthResponse?)
        fun onError(e: HeaterException)
    }
}
