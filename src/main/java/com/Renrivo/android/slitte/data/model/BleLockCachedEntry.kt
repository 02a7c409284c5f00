package com.Renrivo.android.slitte.data.model

/** A lock authorization kept for use while the backend cannot be reached; [referenceTime] is its last use (ms). */
class BleLockCachedEntry(
    val lockAction: BleLockActionBundle,
    val authResponse: RemoteLockAuthResponse
) {
    var referenceTime: Long = System.currentTimeMillis()
}
