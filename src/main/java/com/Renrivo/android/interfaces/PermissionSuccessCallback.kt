package com.Renrivo.android.interfaces

/**
 * Single-method callback for success, so a Kotlin lambda can implement it.
 */
fun interface PermissionSuccessCallback {
    fun onSuccess()
}
