/*
 * Detects nearby beacons and turns them into app actions, all through static state in the
 * companion object. Once the Chayns-app check, the enable preference, location permission and the
 * stored Nearby grant all pass, init registers a screen-on receiver and starts a BLE foreground
 * scan whose callbacks feed beaconCollector. A screen-on broadcast starts collectBeacons, which
 * reads the collector in rounds on the main looper. Each round sends only newly seen beacons
 * through sendDetectedBeacons, which gets responses from responseCache or from requestHandler.
 * handleNetworkResponses then dispatches them to BeaconActionManager and LocalPushManager under a
 * lock, and stop undoes the scan and the receiver.
 */
package com.Renrivo.android.slitte.manager.Beacon

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper

import com.Renrivo.android.interfaces.PermissionCallback
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteActivity
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.data.model.BeaconAction.BeaconAction
import com.Renrivo.android.slitte.data.model.BeaconAction.ChaynsLocation
import com.Renrivo.android.slitte.data.model.BeaconCollector
import com.Renrivo.android.slitte.data.model.BeaconLocationRequest
import com.Renrivo.android.slitte.data.model.BeaconLocationResponse
import com.Renrivo.android.slitte.data.model.BeaconResponseCache
import com.Renrivo.android.slitte.data.model.ICallback
import com.Renrivo.android.slitte.data.model.NearbyMessagesListenerExt
import com.Renrivo.android.slitte.manager.NearbyForegroundScanManager
import com.Renrivo.android.slitte.manager.PermissionManager
import com.Renrivo.android.slitte.util.ProminentDisclosureUtil
import com.Renrivo.android.slitte.utils.Preferences
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback
import com.google.android.gms.nearby.Nearby
import com.google.android.gms.nearby.messages.BleSignal
import com.google.android.gms.nearby.messages.Distance
import com.google.android.gms.nearby.messages.MessageListener
import com.renrivo.android.utilities.ble.BleManager
import com.renrivo.android.utilities.ble.NearbyForegroundSubscription
import com.renrivo.android.utilities.ble.models.AirdentifyBase
import com.renrivo.javaLogger.Log

class BeaconLocationManager {

    companion object {

        const val devMode = false
        /**
         * Set when a foreground scan starts and cleared only by stop, so startNearbyForegroundScan
         * never starts a second scan while one is running.
         */
        private var isScanning = false

        /**
         * Shared store of discovered beacons: the scan callbacks write into it, and each collect
         * round reads valid and new beacons from it.
         */
        val beaconCollector: BeaconCollector = BeaconCollector(15000)
        private val TAG = BeaconLocationManager::class.java.simpleName
        /**
         * Lock that makes handleNetworkResponses run one batch at a time, whether it is called
         * from the network callback or from the thread started for cached responses.
         */
        private val syncNetworkResponses = Any()
        private val requestHandler = BeaconLocationRequestHandler()

        /**
         * Holds earlier backend responses, which sendDetectedBeacons checks before deciding
         * whether a request is needed.
         */
        val responseCache = BeaconResponseCache()
        private var beaconRangeUpdateHandler: Handler? = null

        fun getPermissions(): PermissionManager.PERMISSIONS {
            return PermissionManager.PERMISSIONS.LOCATION
        }

        /**
         * Stored under its own key, separate from the enable preference that isPreferenceSet
         * reads, and false until written.
         */
        fun wasCheckboxOptionManuallyDeactivated(): Boolean {
            return Preferences.getPreference(SlitteApp.appContext, "PREF_BEACON_MANUALLY_DEACTIVATED", false)
        }

        fun setWasCheckboxOptionManuallyDeactivated(active: Boolean) {
            Preferences.setPreference(SlitteApp.appContext, "PREF_BEACON_MANUALLY_DEACTIVATED", active)
        }

        /**
         * Enable preference written by setPreference and false until set; it is one of the three
         * conditions every start path checks.
         */
        fun isPreferenceSet(): Boolean {
            return Preferences.getPreference(SlitteApp.appContext, "PREF_ENABLE_BEACON_LOCATIONS", false)
        }

        /**
         * Reflects only the last stored result of requestNearbyPermission's test subscription, not
         * a live permission query.
         */
        fun isNearbyMessagesPermissionGranted(): Boolean {
            return wasNearbyPermissionGrantedOnce()
        }

        /**
         * Gate used by init, collectBeacons and startNearbyForegroundScan: the stored Nearby
         * grant, the location permission and the enable preference must all hold.
         */
        fun isAllPermissionGranted(): Boolean {
            return wasNearbyPermissionGrantedOnce() && hasLocationPermission() && isPreferenceSet()
        }

        /**
         * Checks the same three conditions as isAllPermissionGranted in a different order, so both
         * return the same value.
         */
        fun isCheckboxOptionActivated(): Boolean {
            return isPreferenceSet() && hasLocationPermission() && isNearbyMessagesPermissionGranted()
        }

        /**
         * Returns true only when it went on to register the screen-on receiver and start the scan.
         * It returns false outside the Chayns app, when any condition is missing, or after a
         * logged exception. Both steps it calls ignore repeat calls, which is why collectBeacons
         * can call it every round.
         */
        fun init(): Boolean {
            try {
                if (!SlitteApp.isChaynsApp) {
                    return false
                }

                if (isAllPermissionGranted()) {
                    registerScreenOnEvent()
                    startNearbyForegroundScan()
                    return true
                }

            } catch (e: java.lang.Exception) {
                Log.w(TAG, e, "init failed")
            }
            return false
        }

        /**
         * Does nothing when no SlitteActivity instance exists, because the scanner call needs it;
         * in that case isScanning and the receiver registration stay as they were.
         */
        fun stop() {
            if (SlitteActivity.instance != null) {
                try {
                    BleManager.stopNearbyForegroundScanning(SlitteActivity.instance!!)
                    unregisterScreenOnEvent()
                    if (beaconRangeUpdateHandler != null) {
                        beaconRangeUpdateHandler!!.removeCallbacksAndMessages(null)
                        beaconRangeUpdateHandler = null
                    }
                    // Cleared so that a later init can start the scan again.
                    isScanning = false
                } catch (e: java.lang.Exception) {
                    Log.w(TAG, e, "stop failed")
                }
            }
        }

        /**
         * Set true by screenOnReceiver and reset to false at the start of each collect round; it
         * is read and written only under syncRegisterScreenOnReceiver.
         */
        private var screenTurnedOn = false
        /**
         * Tracks whether screenOnReceiver is registered, so registering and unregistering each
         * happen once.
         */
        private var receiverRegistered = false
        private val syncRegisterScreenOnReceiver = Any()

        fun wasScreenTurnedOn(): Boolean {
            synchronized(syncRegisterScreenOnReceiver) {
                return screenTurnedOn
            }
        }

        fun hasLocationPermission(): Boolean {
            return getPermissions().hasPermission()
        }

        fun setPreference(set: Boolean) {
            Preferences.setPreference(SlitteApp.appContext, "PREF_ENABLE_BEACON_LOCATIONS", set)
        }

        /**
         * Tests the Nearby permission by subscribing with a listener that does nothing with
         * results. Success means the permission was granted: the grant is stored, the subscription
         * is dropped, and the callback gets true once unsubscribe completes, whatever its outcome.
         * Failure stores false and reports false.
         */
        fun requestNearbyPermission(activity: Activity?, callback: ICallback) {
            val client = Nearby.getMessagesClient(activity!!, NearbyForegroundScanManager.getBleOptions())
            client.subscribe(emptyMessageListener, NearbyForegroundScanManager.getBleSubscribeOptions())
                    .addOnSuccessListener {
                        try {
                            saveNearbyPermissionGrantedOnceSecure(true)
                            client
                                    .unsubscribe(emptyMessageListener)
                                    .addOnCompleteListener { task -> callback.callback(true) }
                        } catch (e: java.lang.Exception) {
                            Log.w(TAG, e, "error in onSuccess()")
                        }
                    }
                    .addOnFailureListener { e ->
                        try {
                            saveNearbyPermissionGrantedOnceSecure(false)
                            callback.callback(false)
                        } catch (ex: java.lang.Exception) {
                            ex.printStackTrace()
                            Log.w(TAG, ex, "error in onFailure()")
                        }
                    }
        }

        /**
         * Checks or requests only the location permission and passes the result straight through.
         */
        fun requestLocationPermission(activity: Activity?, callback: ICallback) {
            PermissionManager.checkPermission(activity, getPermissions(), { isGranted -> callback.callback(isGranted) })
        }

        /**
         * Shows the prominent disclosure first; if it is denied, the callback gets false and the
         * preference is left alone. If it is accepted, location and then Nearby are requested. The
         * combined result is stored as the enable preference and either starts scanning through
         * init or ends it through stop, before the callback is told.
         */
        fun requestAllPermissions(activity: Activity?, callback: ICallback) {
            val stringForDeniedMsg = SlitteApp.appContext!!.getString(R.string.STR_LOCATION_PERMISSION_DIALOG)
            ProminentDisclosureUtil.requestBluetoothPermissionExt(activity, stringForDeniedMsg, object : PermissionCallback {
                override fun onGranted() {
                    val stringForDeniedMsg = SlitteApp.appContext!!.getString(R.string.STR_LOCATION_PERMISSION_DIALOG_DENIED)
                    requestAllPermissionsInner(activity, stringForDeniedMsg, { succ ->
                        try {
                            setPreference(succ)
                            if (succ) {
                                init()
                            } else {
                                stop()
                            }
                            callback.callback(succ)
                        } catch (e: java.lang.Exception) {
                            Log.w(TAG, e, "failed to set preference")
                        }
                    })
                }

                override fun onDenied() {
                    callback.callback(false)
                }
            })
        }

        /**
         * Chains location and then Nearby: only a granted location request goes on to
         * requestNearbyPermission, which then answers the callback. A null activity or a null
         * location result returns without calling the callback at all.
         */
        fun requestAllPermissionsInner(activity: Activity?, customPermissionText: String, callback: ICallback) {
            if (activity == null) {
                return
            }
            PermissionManager.checkLocationPermissionExtended(activity, true, object : IValueCallback<Boolean?> {
                public override fun callback(succ_loc: Boolean?) {
                    if (succ_loc == null) {
                        return
                    }

                    if (succ_loc) {
                        requestNearbyPermission(activity, callback)
                    } else {
                        callback.callback(false)
                    }
                }
            })
        }

        /**
         * Incremented on every public collectBeacons call. A round whose id no longer matches
         * stops, so a new trigger replaces any running collection.
         */
        private var currentCollectProcessId = 0;
        private val syncCollectProcess = Any();

        /**
         * Starts a new collection of collectCount rounds. Example from screenOnReceiver: interval
         * 1000, first duration null and count 3 give a first wait of
         * beaconCollector.getRemainingWaitTime(1000). Two more rounds follow, 1000 ms apart each,
         * and then it stops.
         */
        fun collectBeacons(trigger: BeaconLocationRequest.Trigger, collectIntervalMs: Int, firstCollectDurationMs: Int?, collectCount: Int) {

            if (!SlitteApp.isChaynsApp) {
                return
            }

            synchronized(syncCollectProcess) {
                // Changed under the same lock that rounds use to compare ids, so a round never
                // reads a half-updated id.
                currentCollectProcessId = currentCollectProcessId + 1

                collectBeacons(trigger, collectIntervalMs, collectCount, firstCollectDurationMs, currentCollectProcessId, null)
            }
        }

        /**
         * Runs one round: after the wait it reads the collector, sends beacons not yet sent by
         * this process, and schedules the next round with remainingCollectCount minus one.
         * lastAffectedBeacons carries the beacons sent by earlier rounds of the same process, so
         * they are not sent again.
         */
        private fun collectBeacons(trigger: BeaconLocationRequest.Trigger, collectIntervalMs: Int, remainingCollectCount: Int, collectDurationMs: Int?, processId: Int, lastAffectedBeacons: Array<BeaconLocationRequest.Beacon>?) {
            try {

                synchronized(syncCollectProcess) {
                    if (processId != currentCollectProcessId) {
                        Log.v(TAG, "collectBeacons, process id was overriden, processId: " + processId + ", currentCollectProcessId: " + currentCollectProcessId);
                        return
                    }
                }

                Log.v(TAG, "collectBeacons... (trigger: " + trigger + ", collectIntervalMs: " + collectIntervalMs + ", remainingCollectCount: " + remainingCollectCount + ", processId: " + processId + ")")

                // ALL PERMISSIONS?
                if (isAllPermissionGranted()) {

                    var remainingWaitTime: Long
                    // Only the first round can pass null, and then the wait comes from the
                    // collector for the given interval. Later rounds always pass collectIntervalMs
                    // as the duration.
                    if (collectDurationMs == null) {
                        remainingWaitTime = beaconCollector.getRemainingWaitTime(collectIntervalMs.toLong())
                    } else {
                        remainingWaitTime = collectDurationMs.toLong()
                    }


                    Log.v(TAG, "remainingWaitTime for collecting beacons: " + remainingWaitTime + " ms")

                    // Makes sure the receiver and scan are running; repeat calls add nothing.
                    init()

                    setScreenTurnedOn(false)

                    // Cancels any round still pending, including one from an older process, so
                    // only one round is queued on this handler at a time.
                    if (beaconCollectorHandler != null) {
                        beaconCollectorHandler!!.removeCallbacksAndMessages(null)
                    }

                    // A negative wait, such as -200 from the collector, becomes 0, and the round
                    // then runs as soon as the main looper is free.
                    if (remainingWaitTime <= 0) {
                        remainingWaitTime = 0
                    }
                    // A new main-looper handler for each round; because later rounds are started
                    // from inside the posted block, they also begin on the main thread.
                    beaconCollectorHandler = Handler(Looper.getMainLooper())
                    beaconCollectorHandler!!.postDelayed({
                        var lastAffectedBeacons = lastAffectedBeacons
                        try {

                            val filteredDetectedBeacons: Array<BeaconLocationRequest.Beacon>? = beaconCollector.getValidBeacons()
                            // The valid beacons that are not already in lastAffectedBeacons; only
                            // these are sent.
                            val unhandledDetectedBeacons = beaconCollector.getNewBeacons(lastAffectedBeacons, filteredDetectedBeacons)

                            if (unhandledDetectedBeacons != null && unhandledDetectedBeacons.isNotEmpty()) {
                                // The sent beacons join the handled list that is passed on to the
                                // next round.
                                lastAffectedBeacons = beaconCollector.addNewBeacons(lastAffectedBeacons, unhandledDetectedBeacons)
                                Log.v(TAG, "handled beacons were updated, handled beacons: " + beaconCollector.printBeaconIds(lastAffectedBeacons))
                                sendDetectedBeacons(unhandledDetectedBeacons, trigger)
                            } else if (filteredDetectedBeacons != null && filteredDetectedBeacons.isNotEmpty()) {
                                Log.v(TAG, "all beacons were already handled")
                            } else {
                                Log.v(TAG, "no beacon found!")
                            }

                            // continue
                            if (remainingCollectCount > 1) {
                                // With a count of 1 this round is the last one. A count of 0 or
                                // less still runs one round, because the check only comes after
                                // it.
                                collectBeacons(trigger, collectIntervalMs, remainingCollectCount - 1, collectIntervalMs, processId, lastAffectedBeacons)
                            }
                        } catch (e: java.lang.Exception) {
                            Log.w(TAG, e, "failed to collectBeacons")
                        }
                    }, remainingWaitTime)

                } else {
                    Log.w(TAG, "collectBeacons, location permission not granted")
                }
            } catch (e: java.lang.Exception) {
                Log.w(TAG, e, "failed to collectBeacons")
            }


        }

        private var beaconCollectorHandler: Handler? = null

        /**
         * Null or empty input returns early. A null result from
         * responseCache.checkAllBeaconsAreCached sends all of newBeacons to the backend in one
         * request. A non-null result is handled on a new thread with no request.
         */
        fun sendDetectedBeacons(newBeacons: Array<BeaconLocationRequest.Beacon>?, trigger: BeaconLocationRequest.Trigger) {

            try {

                if (newBeacons == null || newBeacons.size == 0) {
                    Log.d(TAG, "no beacon detected")
                    return
                }

                val existingResponses = responseCache.checkAllBeaconsAreCached(newBeacons)
                if (existingResponses == null) {
                    Log.v(TAG, "USE beacons (send to backend), beacons: " + beaconCollector.printBeaconIds(newBeacons))
                    val request = BeaconLocationRequest(trigger, newBeacons)
                    requestHandler.sendDetectedBeacons(request, true, object : BeaconLocationRequestHandler.Callback {
                        override fun onSuccess(response: Array<BeaconLocationResponse>?) {
                            // A null response ends here without touching the cache.
                            if (response == null) {
                                return
                            }
                            try {
                                // Actions run before the cache is updated, so an exception while
                                // handling them skips the cache update as well.
                                handleNetworkResponses(response)
                                // Cache entries matching this response are cleared before each new
                                // response is added.
                                responseCache.removeExistingBeaconsFromCache(response)
                                for (response1 in response) {
                                    responseCache.addResponse(response1)
                                }
                            } catch (e: java.lang.Exception) {
                                Log.w(TAG, e, "error in handling beaconLocationResponse")
                            }
                        }

                        override fun onError() {
                            Log.w(TAG, "sendDetectedBeacons failed")
                        }
                    })
                } else {
                    Log.v(TAG, "USE beacons (use actions from cache), beacons: " + beaconCollector.printBeaconIds(existingResponses))
                    // Handled off the calling thread; syncNetworkResponses keeps this batch from
                    // overlapping one from the network callback.
                    Thread { handleNetworkResponses(existingResponses) }.start()
                }


            } catch (e: java.lang.Exception) {
                Log.w(TAG, e, "error in sendDetectedBeacons")
            }
        }

        /**
         * Handles one batch under syncNetworkResponses, after LocalPushManager drops old entries.
         * Only the first OPEN_CHAYNS_LOCATION response in a batch is handled, so a batch opens at
         * most one location, while every other response is handled. Example: [open A, action B,
         * open C] handles A and B and skips C.
         */
        fun handleNetworkResponses(responses: Array<out BeaconLocationResponse>)
        {
            try {
                synchronized(syncNetworkResponses)
                {
                    LocalPushManager.getInstance().removeOldEntries()
                    var actionType_openChaynsLocationHandled: Boolean = false
                    for (loc in responses) {
                        if (loc.actionType == BeaconAction.Type.OPEN_CHAYNS_LOCATION.value) {
                            if (!actionType_openChaynsLocationHandled) {
                                handleNetworkResponse(loc)
                                actionType_openChaynsLocationHandled = true
                            }
                        } else {
                            handleNetworkResponse(loc)
                        }
                    }
                }
            } catch (e: java.lang.Exception) {
                Log.w(TAG, e, "error in handleNetworkResponses")
            }
        }

        /**
         * Old-format responses have deprecatedActionType set to open-location and an action that
         * does not parse as a ChaynsLocation. They open response.chaynsLocation directly and
         * return, so they never mark the beacon as found in LocalPushManager.
         */
        private fun handleNetworkResponse(response: BeaconLocationResponse) {
            if (response.deprecatedActionType == BeaconAction.Type.OPEN_CHAYNS_LOCATION.value && response.parseAction(ChaynsLocation::class.java) == null) {
                // Deprecated response format: the location comes without a parseable action.
                val loc = response.chaynsLocation
                BeaconActionManager.openChaynsLocation(loc)
                return
            } else {
                var deny = false

                val actionType = BeaconAction.getActionType(response.action)

                // A response to a CHAYNS_CALL request must not open a location or run a CC_ACTION;
                // any other action type is still handled.
                if (response.trigger == BeaconLocationRequest.Trigger.CHAYNS_CALL &&
                        (actionType == BeaconAction.Type.OPEN_CHAYNS_LOCATION.value ||
                        actionType == BeaconAction.Type.CC_ACTION.value)) {

                    Log.v(TAG, "deny open location; cause beacon was found by service!")
                    deny = true
                }

                if (!deny) {
                    BeaconActionManager.handleAction(response.action, response.beaconId)
                }
            }

            // Every response that is not an EXIT event marks its beacon as found, whether or not
            // its action was denied.
            if (response.eventType != BeaconLocationRequest.Beacon.EventType.EXIT.value) {
                LocalPushManager.getInstance().updateBeaconFound(response.beaconId, true)
            }
        }

        /**
         * Starts only inside the Chayns app, with an activity instance, with all conditions met
         * and with no scan already running. Results arrive in beaconReceiver.
         */
        private fun startNearbyForegroundScan() {
            if (SlitteApp.isChaynsApp && !isScanning
                    && SlitteActivity.instance != null && isAllPermissionGranted()) {

                Log.v(TAG, "startNearbyForegroundScanning")

                BleManager.startNearbyForegroundScanning(SlitteActivity.instance!!, beaconReceiver)
                isScanning = true
            }
        }

        /**
         * Registered on the application context, so the receiver is not tied to an activity. The
         * flag, checked under the lock, keeps it from being registered twice.
         */
        private fun registerScreenOnEvent() {
            try {
                synchronized(syncRegisterScreenOnReceiver) {
                    if (receiverRegistered) {
                        return
                    }

                    val theFilter = IntentFilter(Intent.ACTION_SCREEN_ON)
                    SlitteApp.appContext!!.registerReceiver(screenOnReceiver, theFilter)
                    receiverRegistered = true
                }
            } catch (e: java.lang.Exception) {
                Log.w(TAG, e, "registerScreenOnEvent failed")
            }
        }

        /**
         * Returns quietly when the receiver is not registered, so stop can be called any number of
         * times.
         */
        private fun unregisterScreenOnEvent() {
            try {
                synchronized(syncRegisterScreenOnReceiver) {
                    if (!receiverRegistered) {
                        return
                    }

                    SlitteApp.appContext!!.unregisterReceiver(screenOnReceiver)
                    receiverRegistered = false
                }
            } catch (e: java.lang.Exception) {
                Log.w(TAG, e, "unregisterScreenOnEvent failed")
            }
        }

        /**
         * Written under the same lock that wasScreenTurnedOn reads with.
         */
        private fun setScreenTurnedOn(newScreenTurnedOn: Boolean) {
            synchronized(syncRegisterScreenOnReceiver) { screenTurnedOn = newScreenTurnedOn }
        }

        /**
         * component for scanning for available beacons nearby
         */
        private val beaconReceiver: NearbyForegroundSubscription = object : NearbyForegroundSubscription() {
            // Only beacons are recorded and other discovered types are ignored. Each discovery is
            // stored as an ENTER event.
            override fun onAirdentifyDiscovered(id: String, os: String, type: AirdentifyBase.Type) {
                try {
                    when (type) {
                        AirdentifyBase.Type.Beacon -> beaconCollector.onFoundBeacon(id, BeaconLocationRequest.Beacon.EventType.ENTER, type, -1.0, true)
                        else -> {}
                    }
                } catch (e: java.lang.Exception) {
                    Log.w(TAG, e, "onAirdentifyDiscovered() error")
                }
            }

            override fun onAirdentifyLost(id: String, type: AirdentifyBase.Type) {
                try {
                    when (type) {
                        // The loss goes through onLostBeaconDelayed with 5000 and a block that
                        // calls onLostBeacon; when that block runs is decided by beaconCollector.
                        AirdentifyBase.Type.Beacon -> beaconCollector.onLostBeaconDelayed(id, type, 5000) { beaconCollector.onLostBeacon(id, type, true) }
                        else -> {}
                    }
                } catch (e: java.lang.Exception) {
                    Log.w(TAG, e, "onAirdentifyLost() error")
                }
            }

            // Signal and distance updates are not used.
            override fun onBleSignalChanged(id: String, type: AirdentifyBase.Type, bleSignal: BleSignal?) {}
            override fun onDistanceChanged(id: String, type: AirdentifyBase.Type, distance: Distance?) {}
            // Only logged: the scan is not restarted here, and isScanning stays true.
            override fun onSubscriptionExpired() {
                Log.i(TAG, "onSubscriptionExpired()")
            }
        }

        /**
         * Each screen-on broadcast starts a new collection of three rounds, replacing any
         * collection in progress.
         */
        private val screenOnReceiver: BroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                setScreenTurnedOn(true)
                Log.d(TAG, "DISPLAY_ON, collect beacons...")
                collectBeacons(BeaconLocationRequest.Trigger.DISPLAY_ON, 1000, null, 3)
            }
        }

        /**
         * Used only for the test subscription in requestNearbyPermission, which subscribes and
         * then unsubscribes this same instance.
         */
        private val emptyMessageListener: MessageListener = NearbyMessagesListenerExt()

        /**
         * Names a separate SharedPreferences file rather than the Preferences helper used for the
         * other flags.
         */
        private const val sp_nearbyPermissionGranted = "nearbyPermissionGranted"
        private const val key_nearbyPermissionGranted = "keyNearbyPermissionGranted"

        /**
         * False until requestNearbyPermission has stored a result at least once.
         */
        fun wasNearbyPermissionGrantedOnce(): Boolean {
            val prefs: SharedPreferences = SlitteApp.appContext!!.getSharedPreferences(sp_nearbyPermissionGranted, Context.MODE_PRIVATE)
            return prefs.getBoolean(key_nearbyPermissionGranted, false)
        }

        /**
         * commit writes synchronously and returns whether the write succeeded; its caller ignores
         * that result.
         */
        private fun saveNearbyPermissionGrantedOnce(value: Boolean): Boolean {
            val editor: SharedPreferences.Editor = SlitteApp.appContext!!.getSharedPreferences(sp_nearbyPermissionGranted, Context.MODE_PRIVATE).edit()
            editor.putBoolean(key_nearbyPermissionGranted, value)
            return editor.commit()
        }

        /**
         * Writes only when the value changes, and it logs exceptions instead of throwing them, so
         * the Nearby callbacks that call it still go on to answer their callback.
         */
        fun saveNearbyPermissionGrantedOnceSecure(value: Boolean) {
            try {
                if (wasNearbyPermissionGrantedOnce() != value) {
                    saveNearbyPermissionGrantedOnce(value)
                }
            }  catch (e: java.lang.Exception) {
                Log.w(TAG, e, "saveNearbyPermissionGrantedOnceSecure(" + value + ") exception")
            }
        }

    }
}
