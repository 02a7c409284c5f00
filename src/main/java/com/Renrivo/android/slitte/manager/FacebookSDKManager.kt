package com.Renrivo.android.slitte.manager

import android.content.Context

/**
 * Initialization does nothing, isInitialized always reads false, and getSDKVersion returns an
 * empty string.
 */
object FacebookSDKManager {
    fun sdkInitialize(context: Context) = Unit

    val isInitialized: Boolean
        get() = false

    fun getSDKVersion(): String = ""
}
