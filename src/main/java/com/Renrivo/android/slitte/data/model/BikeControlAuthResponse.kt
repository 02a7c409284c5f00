package com.Renrivo.android.slitte.data.model

import com.Renrivo.android.chayns.calls.action.general.BikeControlCall

/** Answer of the sharing backend to a bike booking validation: the bike's type and the key to unlock it. */
class BikeControlAuthResponse(
    val bikeType: Int = 0,
    val bikeUserKeyId: Int = 0,
    val bikeKey: String? = null
) {
    override fun toString(): String = "BikeControlAuthResponse(bikeType=$bikeType, bikeUserKeyId=$bikeUserKeyId)"

    interface Callback {
        fun onResponseReceived(authResponse: BikeControlAuthResponse?)
        fun onError(e: BikeControlCall.BikeControlCallResult.BikeException)
    }
}
