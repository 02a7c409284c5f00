/*
 * Beacon action that opens a chayns site, optionally one tapp on it, in the main activity.
 * openIfPossible checks the activity state, and if the infocenter page has never been ready it
 * stores a copy in one static pending slot guarded by a lock. openPendingLocation later replays
 * that copy if it is at most 10 seconds old. open builds the site URL and a Bundle of extras, then
 * on the main dispatcher decides on auto-login before creating the site view.
 */
package com.Renrivo.android.slitte.data.model.BeaconAction

import android.os.Bundle
import com.Renrivo.android.helpers.StaticMethods
import com.Renrivo.android.slitte.SlitteActivity
import com.Renrivo.android.slitte.qrscanner.LocationAutoLoginHelper
import com.Renrivo.android.slitte.web.ChaynsWebView
import com.renrivo.javaLogger.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ChaynsLocation : BeaconAction() {
    /**
     * getCopy carries this over, so a pending copy keeps the original age for the 10 second check
     * in openPendingLocation.
     */
    var creationTime: Long = System.currentTimeMillis()
        private set

    var siteId: String? = null
        private set

    var tappId = 0
        private set

    var queryParameter: String? = null
        private set

    /**
     * Stores a copy rather than this object and replaces any earlier pending action, so only the
     * newest one is kept.
     */
    private fun setPendingLocationAction() {
        synchronized(syncPendingOpenLocationAction) {
            pendingOpenLocationAction = getCopy(this)
        }
    }

    val isValid: Boolean
        get() = !StaticMethods.isNullOrEmpty(siteId)

    /**
     * Returns silently when there is no activity, a site view already exists or the first tab is
     * not selected.
     */
    fun openIfPossible() {
        val sl = SlitteActivity.getInstance()

        if (sl != null) {
            if (sl.isChaynsSiteViewCreated) {
                Log.v(TAG, "chayns site view already created, don't switch to other location")
                return
            }

            if (!SlitteActivity.isFirstTabSelected()) {
                Log.v(TAG, "don't open location, because first tab is not selected")
                return
            }

            // The location is opened later, once the infocenter DOM has been ready
            if (!ChaynsWebView.getInfocenterDomWasOnceReady()) {
                setPendingLocationAction()
                return
            }

            // Clears the slot first, so a stored action is not replayed after this location has
            // opened.
            removePendingLocationAction()
            open()
        }
    }

    fun open() {
        if (!isValid) {
            return
        }

        val b = Bundle()
        var url = "https://chayns.net/$siteId"
        if (tappId > 0) {
            url += "/tapp/index/$tappId"
        }

        if (!StaticMethods.isNullOrEmpty(queryParameter)) {
            url += queryParameter
            b.putString("TAPP_ADDITIONAL_PARAM", queryParameter)
        } else {
            b.putString("TAPP_ADDITIONAL_PARAM", null)
        }

        b.putString("INTENT_SITEID", siteId)

        // TAPP_ID is set only for a positive id; with 0 only the site itself is opened.
        if (tappId > 0) {
            b.putString("TAPP_ID", "$tappId")
        }

        b.putBoolean("BUNDLE_FORCE_SELECT_LOCATION", false)
        b.putString("INTENT_EXTRA_TITLE", null)
        b.putString("TAPP_ID_URL", null)
        b.putString("INTENT_MAIN_COLOR", null)
        b.putString("INTENT_EXTRA_URL_EXTERN", url)
        b.putBoolean("INTENT_NOPUSHNOTIFICATION", false)

        val sl = SlitteActivity.getInstance()
        sl?.let { activity ->
            CoroutineScope(Dispatchers.Main).launch {
                val shouldAutoLogin = LocationAutoLoginHelper.shouldAutoLogin(activity, siteId)
                b.putBoolean("INTENT_LOGIN", shouldAutoLogin)

                Log.v(TAG, "createChaynsSiteView by beacon response handler")

                activity.createChaynsSiteView(b)
            }
        }
    }

    companion object {
        internal val TAG: String = ChaynsLocation::class.java.simpleName
        /**
         * A single slot shared by all instances; every read and write of it goes through
         * syncPendingOpenLocationAction.
         */
        private var pendingOpenLocationAction: ChaynsLocation? = null
        private val syncPendingOpenLocationAction = Any()

        private fun getCopy(other: ChaynsLocation): ChaynsLocation {
            val loc = ChaynsLocation()
            loc.siteId = other.siteId
            loc.tappId = other.tappId
            loc.queryParameter = other.queryParameter
            loc.creationTime = other.creationTime

            return loc
        }

        fun openPendingLocation() {
            try {
                val loc: ChaynsLocation? = getPendingLocationActionCopy()

                if (loc != null) {
                    // Pending locations older than 10 seconds are dropped
                    if (System.currentTimeMillis() - loc.creationTime <= 10000) {
                        loc.openIfPossible()
                    }

                    removePendingLocationAction()
                }
            } catch (e: Exception) {
                Log.w(TAG, e, "Beacon - open pending location error")
                removePendingLocationAction()
            }
        }

        /**
         * Returns a copy, so the caller works outside the lock and later changes to the slot do
         * not reach it.
         */
        private fun getPendingLocationActionCopy(): ChaynsLocation? {
            synchronized(syncPendingOpenLocationAction) {
                val location = pendingOpenLocationAction ?: return null
                return getCopy(location)
            }
        }

        private fun removePendingLocationAction() {
            synchronized(syncPendingOpenLocationAction) { pendingOpenLocationAction = null }
        }
    }
}
