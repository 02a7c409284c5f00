/*
 * Pushes the current login token to reachable connected watches. updateWearLogin exits unless
 * Google Play services is available and at least one of two watch companion apps is installed, and
 * it records version strings for logging. On a new thread it then looks up nodes that advertise
 * the login capability. It sends each one a message carrying the token's bytes, or a null payload
 * when the token is expired or absent. Errors in the background part are logged together with the
 * collected versions.
 */
package com.Renrivo.android.slitte.manager

import android.content.Context
import com.Renrivo.android.slitte.SlitteApp
import com.google.android.gms.tasks.Tasks
import com.google.android.gms.wearable.CapabilityClient
import com.google.android.gms.wearable.Wearable
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData

object WearManager {

    private const val TAG = "WearManager"
    private const val loginCapabilityInfoName = "remote_chayns_login_watch"
    /**
     * The message path is the capability name with a leading slash.
     */
    private const val loginCapabilityInfoPath = "/$loginCapabilityInfoName"

    fun updateWearLogin(context: Context) {
        if (!SlitteApp.isGooglePlayServicesAvailable) {
            return
        }

        // Both flags start true and are cleared only when the matching package lookup throws.
        var hasWearOS = true
        var hasWatchManager = true

        var googlePlayServiceVersion = -1
        var wearOSVersion = "-1"
        var watchManagerVersion = "-1"

        try {
            // getPackageInfo throws when the package is not installed; the catch turns that into
            // hasWearOS = false and leaves the version at -1.
            wearOSVersion =
                SlitteApp.appContext!!.packageManager.getPackageInfo("com.google.android.wearable.app", 0).versionName
        } catch (ex: Exception) {
            ex.printStackTrace()
            Log.d(TAG, ex, "No WearOS by Google found")
            hasWearOS = false
        }

        try {
            watchManagerVersion =
                SlitteApp.appContext!!.packageManager.getPackageInfo("com.samsung.android.waterplugin", 0).versionName
        } catch (ex: Exception) {
            ex.printStackTrace()
            Log.d(TAG, ex, "No WatchManager by Samsung found")
            hasWatchManager = false
        }

        // The method continues if either companion app is present and returns only when neither is
        // installed.
        if (!hasWatchManager && !hasWearOS) {
            return
        }

        try {
            // A failure here is only logged; the -1 stays and appears only in the error log data.
            googlePlayServiceVersion = SlitteApp.googlePlayServiceVersion
        } catch (ex: Exception) {
            ex.printStackTrace()
            Log.e(TAG, ex, "Failed to get googlePlayServiceVersion for update")
        }
        // The token is read on the calling thread before the background work starts. If it has
        // expired, the value is null and watches receive no token.
        val webToken = if (LoginManager.getInstance().isWebTokenExpired) {
            null
        } else {
            LoginManager.getInstance().webToken
        }
        // Tasks.await blocks and throws on the main thread, so the lookup and the sends run on a
        // plain thread started here.
        Thread {
            try {
                // FILTER_REACHABLE limits the results to nodes that are currently connected.
                val capabilityInfo = Tasks.await(
                    Wearable.getCapabilityClient(context).getCapability(loginCapabilityInfoName, CapabilityClient.FILTER_REACHABLE)
                )

                if (capabilityInfo.nodes.isNullOrEmpty()) {
                    return@Thread // no connection found = exit
                }

                // update each connected node
                for (node in capabilityInfo.nodes) {
                    val nodeId = node.id

                    // Each send starts without waiting, so one node's failure neither stops the
                    // loop nor reaches the catch below.
                    val task = Wearable.getMessageClient(context)
                        .sendMessage(nodeId, loginCapabilityInfoPath, webToken?.encodeToByteArray())

                    task.addOnSuccessListener {

                    }

                    task.addOnFailureListener {

                    }
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
                Log.e(
                    TAG,
                    ex,
                    "Update WearLogin failed",
                    LogData().add("gps", googlePlayServiceVersion).add("wearOS", wearOSVersion).add("watchManager", watchManagerVersion)
                )
            }
        }.start()
    }
}
