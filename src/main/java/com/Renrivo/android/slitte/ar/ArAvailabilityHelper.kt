/*
 * Decides whether ARCore can be used, waiting out a transient availability answer and then asking
 * ARCore to install itself if needed. isArAvailable chains both checks and can show a native
 * dialog when either fails. A shared flag remembers that an install prompt was already launched.
 */
package com.Renrivo.android.slitte.ar

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.Renrivo.android.helpers.NativeDialog
import com.Renrivo.android.slitte.R
import com.google.ar.core.ArCoreApk
import com.google.ar.core.ArCoreApk.InstallStatus
import com.renrivo.javaLogger.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class  ArAvailabilityHelper {
    companion object {
        private val TAG = ArAvailabilityHelper::class.java.name
        /**
         * Makes the next requestInstall call pass false so the user is not prompted twice; it is
         * cleared once the call returns anything but INSTALL_REQUESTED.
         */
        private var installRequested = false

        private fun showArNotSupportedDialog(context: Context){
            NativeDialog.Builder(context)
                    .setMessage(context.getString(R.string.unityPlayer_dialog_arNotSupported))
                    .addButton(context.getString(R.string.ok)){it.dismiss()}
                    .build()
                    .show()
        }

        suspend fun isArAvailable(activity: Activity, showDialog : Boolean = false) : Boolean {
            // The && short-circuits, so installation is only requested on devices ARCore reports
            // as supported.
            val isSupported = isARSupported(activity) && isARInstalled(activity)
            if (!isSupported && showDialog) {
                showArNotSupportedDialog(activity)
                Log.w(TAG, "Device does not support ar")
            }
            return isSupported
        }

        internal suspend fun isARSupported(context: Context): Boolean {
            val availability = ArCoreApk.getInstance().checkAvailability(context)
            return suspendCoroutine {
                // A transient answer is retried every 300 ms: the main-looper post starts a
                // default-dispatcher coroutine that reruns the check and resumes this one with its
                // final result.
                if (availability.isTransient) {
                    // Availability not yet known, check again after a short delay
                    Handler(Looper.getMainLooper()).postDelayed(
                        {
                            CoroutineScope(Dispatchers.Default).launch {
                                it.resume(isARSupported(context))
                            }
                        },
                        300L
                    )
                } else {
                    it.resume(availability.isSupported)
                }
            }
        }

        private fun isARInstalled(activity: Activity): Boolean {
            when (ArCoreApk.getInstance().requestInstall(activity, !installRequested)) {
                InstallStatus.INSTALL_REQUESTED -> {
                    installRequested = true
                    // Reports false while the install is pending; a later call returns true once
                    // ARCore reports INSTALLED.
                    return false
                }
                InstallStatus.INSTALLED -> Unit
            }

            installRequested = false
            return true
        }
    }
}
