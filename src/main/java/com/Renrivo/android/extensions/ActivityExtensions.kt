/*
 * Provides Activity helpers: a lazy view lookup, and two wrappers that ask PermissionManager for
 * storage or camera permission and pass the granted flag to a Kotlin callback.
 */
package com.Renrivo.android.extensions

import android.app.Activity
import android.view.View

import com.Renrivo.android.slitte.manager.PermissionManager

import kotlin.LazyThreadSafetyMode

fun <T : View> Activity.bind(res: Int): Lazy<T> {
    // NONE skips locking, so read the delegate only from the UI thread. The lookup runs on first
    // access, so it must come after the layout is set.
    return lazy(LazyThreadSafetyMode.NONE) { findViewById<T>(res) }
}

fun Activity.requestStoragePermission(callback: (given: Boolean) -> Unit) {
    PermissionManager.checkPermission(
        this,
        PermissionManager.PERMISSIONS.STORAGE
    ) { given -> callback(given) }
}

fun Activity.requestCameraPermission(callback: (given: Boolean) -> Unit) {
    PermissionManager.checkPermission(
        this,
        PermissionManager.PERMISSIONS.CAMERA
    ) { given -> callback(given) }
}
