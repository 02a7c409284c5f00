package com.Renrivo.android.slitte.data.model

/** A bike authorization kept for use while the backend cannot be reached; [referenceTime] is its last use (ms). */
class BikeBookingCacheEntry(
    val bikeAction: BikeActionBundle,
    val authResponse: BikeControlAuthResponse
) {
    var referenceTime: Long = System.currentTimeMillis()
}
