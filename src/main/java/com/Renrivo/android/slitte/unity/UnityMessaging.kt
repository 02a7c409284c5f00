package com.Renrivo.android.slitte.unity

/**
 * Callbacks for log output and messages received from Unity.
 */
interface UnityMessaging {

    fun onUnityLog(message: String)

    fun onUnityMessage(message: String)
}
