package com.Renrivo.android.slitte.data.model

import com.Renrivo.android.chayns.calls.action.general.BleLockActionCall

/** Answer of the remote lock backend: the lock's device type and the keys to unlock it (or set a new key). */
class RemoteLockAuthResponse(
    val deviceType: Int = 0,
    val unlockKey: String? = null,
    val newUnlockKey: String? = null,
    val authKey: String? = null
) {
    override fun toString(): String = "RemoteLockAuthResponse(deviceType=$deviceType)"

    interface Callback {
        fun onResponseReceived(isMultiSearch: Boolean, response: RemoteLockAuthResponse?)
        fun onError(be: BleLockActionCall.BleLockActionResult.BleLockException?)
    }
}
