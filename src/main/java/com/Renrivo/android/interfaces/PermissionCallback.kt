/*
 * Callback for a permission request, with one method for each outcome.
 */
package com.Renrivo.android.interfaces

interface PermissionCallback {
    fun onGranted()
    fun onDenied()
}
