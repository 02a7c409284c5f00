package com.Renrivo.android.slitte.data.model

import com.Renrivo.android.chayns.calls.action.general.DetectBeaconsCall

/** A page's beacon search, saved with the time it was saved (ms) so the service can resume it. */
class DetectBeaconsCallWrapper(val detectBeaconCall: DetectBeaconsCall?, val saveTimestamp: Long) {

    /** Milliseconds the search still runs (0 when its timeout has passed). */
    val remainingSearchTime: Int
        get() {
            val timeoutMs = (detectBeaconCall?.timeout ?: 0).toLong() * 1000
            return (timeoutMs - (System.currentTimeMillis() - saveTimestamp)).coerceIn(0, Int.MAX_VALUE.toLong()).toInt()
        }
}
