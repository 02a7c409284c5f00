/*
 * Decides whether the background beacon-detection service should run, then starts or stops it.
 * saveBeaconSearch stores the latest beacon search request as timestamped JSON in shared
 * preferences. startOrStopServiceBasedOnSharedPreferences reloads that request and checks login,
 * cancellation, timeout, Bluetooth, Play services and permissions before calling start. When an
 * activity is given and nearby permission was never confirmed, start first runs a brief Nearby
 * subscription to confirm it. A Bluetooth receiver, registered once, re-runs the decision when
 * Bluetooth turns on and stops the service when it turns off; the running state lives in
 * SingletonServiceManager.detectBeaconService.
 */
package com.Renrivo.android.slitte.service

import android.app.Activity
import android.app.NotificationManager
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build

import com.Renrivo.android.chayns.calls.action.general.DetectBeaconsCall
import com.Renrivo.android.helpers.StaticMethods
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.data.model.DetectBeaconsCallWrapper
import com.Renrivo.android.slitte.data.model.NearbyMessagesListenerExt
import com.Renrivo.android.slitte.manager.Beacon.BeaconLocationManager
import com.Renrivo.android.slitte.manager.BluetoothManager
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.manager.NearbyForegroundScanManager
import com.Renrivo.android.slitte.manager.PermissionManager
import com.google.android.gms.nearby.Nearby
import com.google.android.gms.nearby.messages.MessageListener
import com.google.gson.Gson
import com.renrivo.javaLogger.Log

/**
 * Lazily created singleton; instances come only from getInstance.
 */
class DetectBeaconServiceHandler private constructor() {
    companion object {
        private const val TAG = "DetectBeaconServiceHandler"

        private val syncInstance = Any()
        private var instance: DetectBeaconServiceHandler? = null

        /**
         * Bypasses the lock and can replace the singleton; passing null makes the next getInstance
         * build a fresh handler.
         */
        fun setInstance(handler: DetectBeaconServiceHandler?) {
            instance = handler
        }

        /**
         * Creation happens under syncInstance, so concurrent first calls share one handler.
         */
        fun getInstance(): DetectBeaconServiceHandler? {
            synchronized(syncInstance) {
                if (instance == null) {
                    instance = DetectBeaconServiceHandler()
                }
            }
            return instance
        }
    }

    /**
     * Guarded by syncBtReceiverRegistered so the receiver is registered at most once per handler
     * instance.
     */
    private var btReceiverRegistered: Boolean = false
    private val syncBtReceiverRegistered = Any()
    private val syncNearbyPermissionSubscribed = Any()
    /**
     * The same listener object is passed to subscribe and unsubscribe, so unsubscribe removes
     * exactly the probe subscription made in start.
     */
    private val defaultMessageListener: MessageListener = NearbyMessagesListenerExt()
    private val gson = Gson()
    /**
     * Only one search is kept: each save overwrites the JSON under shPrefKey in this preferences
     * file.
     */
    private val shPrefName = "beacon_search_name"
    private val shPrefKey = "beacon_search_key"

    /**
     * Only the final ON and OFF states act; intermediate states such as turning on match no branch
     * and are ignored. Errors are logged, never thrown to the system.
     */
    private val btStateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                when (intent.action ?: return) {
                    BluetoothAdapter.ACTION_STATE_CHANGED -> {
                        when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)) {
                            BluetoothAdapter.STATE_ON -> {
                                Log.d(TAG, "btStateReceiver, bt is ON, start service...")
                                // No activity is available here, so no permission dialog can
                                // appear; allowRestart true lets start run even if the flag
                                // already says running.
                                startOrStopServiceBasedOnSharedPreferences(null, true)
                            }
                            BluetoothAdapter.STATE_OFF -> {
                                Log.d(TAG, "btStateReceiver, bt is ON, stop service...")
                                stop(SlitteApp.appContext!!)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                Log.w(TAG, e, "btStateReceiver - error in onReceive")
            }
        }
    }

    /**
     * Checks run in order: login, saved search, already running, Bluetooth, Play services,
     * permissions. For example, a search with timeout 30 saved 40 seconds ago fails
     * mustStartService and stops the service. With allowRestart false and the flag set, it returns
     * without touching the running service.
     */
    fun startOrStopServiceBasedOnSharedPreferences(activity: Activity?, allowRestart: Boolean) {
        if (!SlitteApp.isChaynsApp) {
            return
        }
        // A logged-out user gets the service stopped, and the Bluetooth receiver is not
        // registered.
        if (!LoginManager.getInstance()!!.isLoggedIn) {
            destroy()
            return
        }
        // Registered before the search checks, so later Bluetooth changes re-evaluate even when
        // nothing starts now.
        registerBluetoothStateReceiver(SlitteApp.appContext!!)
        val beaconSearchWrapper = loadSavedBeaconSearch()
        if (!mustStartService(beaconSearchWrapper)) {
            stop(SlitteApp.appContext!!)
            return
        }
        if (!allowRestart && SingletonServiceManager.detectBeaconService) {
            Log.v(TAG, "service already started")
            return
        }
        if (!BluetoothManager.getInstance().isBluetoothEnabled()) {
            Log.i(TAG, "not starting, bt is off")
            return
        }
        if (!SlitteApp.isGooglePlayServicesAvailable) {
            Log.w(TAG, "not starting, play services not available")
            return
        }
        val availablePermissions: Boolean = NearbyForegroundScanManager.getNeccessaryPermissions().hasPermission()
        if (availablePermissions) {
            start(SlitteApp.appContext!!, activity)
            // Without an activity, start refuses unless nearby permission was granted once, so the
            // flag is set here only in that case.
            if (activity != null || BeaconLocationManager.wasNearbyPermissionGrantedOnce()) {
                SingletonServiceManager.detectBeaconService = true
            }
        } else if (activity != null) {
            val permissions = NearbyForegroundScanManager.getNeccessaryPermissions()
            PermissionManager.checkPermission(activity, permissions) { granted ->
                try {
                    val beaconSearchWrapper = loadSavedBeaconSearch()
                    if (granted && mustStartService(beaconSearchWrapper)) {
                        start(SlitteApp.appContext!!, activity)
                        SingletonServiceManager.detectBeaconService = true
                    } else {
                        stop(SlitteApp.appContext!!)
                        SingletonServiceManager.detectBeaconService = false
                    }
                } catch (e: Exception) {
                    Log.w(TAG, e, "exception in start service")
                }
            }
        }
    }

    @Throws(Exception::class)
    fun saveBeaconSearch(beaconSearch: DetectBeaconsCall) {
        val shPref = SlitteApp.appContext!!.getSharedPreferences(shPrefName, Context.MODE_PRIVATE)
        val editor = shPref.edit()
        val wrapper = DetectBeaconsCallWrapper(beaconSearch, System.currentTimeMillis())
        val json = gson.toJson(wrapper)
        editor.putString(shPrefKey, json)
        if (!editor.commit()) {
            throw Exception("save beacon search failed")
        }
    }

    /**
     * Returns null when nothing was saved or the stored string is empty; malformed JSON makes Gson
     * throw.
     */
    fun loadSavedBeaconSearch(): DetectBeaconsCallWrapper? {
        val shPref = SlitteApp.appContext!!.getSharedPreferences(shPrefName, Context.MODE_PRIVATE)
        val wrapperJson: String? = shPref.getString(shPrefKey, null)
        return if (wrapperJson == null || wrapperJson.isEmpty()) {
            null
        } else {
            gson.fromJson(wrapperJson, DetectBeaconsCallWrapper::class.java)
        }
    }

    /**
     * The timeout is multiplied by 1000 to compare against the millisecond saveTimestamp, so a
     * timeout of 60 is passed as 60000. A missing call or a cancel request yields false.
     */
    private fun mustStartService(beaconSearchWrapper: DetectBeaconsCallWrapper?): Boolean {
        val mustStart: Boolean = if (beaconSearchWrapper?.detectBeaconCall != null) {
            if (!beaconSearchWrapper.detectBeaconCall.isCancel) {
                !StaticMethods.isTimeout(beaconSearchWrapper.saveTimestamp, beaconSearchWrapper.detectBeaconCall.timeout.toLong() * 1000)
            } else {
                false
            }
        } else {
            false
        }
        return mustStart
    }

    /**
     * Repeats the Bluetooth and Play services checks because the permission callback reaches this
     * asynchronously, after the caller's checks.
     */
    private fun start(context: Context, activity: Activity?) {
        if (!BluetoothManager.getInstance().isBluetoothEnabled()) {
            Log.i(TAG, "not starting, bt is off")
            return
        }
        if (!SlitteApp.isGooglePlayServicesAvailable) {
            Log.w(TAG, "not starting, play services not available")
            return
        }
        val granted: Boolean = BeaconLocationManager.wasNearbyPermissionGrantedOnce()
        if (activity == null) {
            if (!granted) {
                Log.w(TAG, "nearby permission were not granted yet")
                return
            }
            innerStartService(context)
        } else {
            if (granted) {
                innerStartService(context)
            } else {
                // The lock covers only setting up the subscription; its listeners run later,
                // outside it.
                synchronized(syncNearbyPermissionSubscribed) {
                    // a short foreground subscription tells whether the nearby permission is granted
                    val messagesClient = Nearby.getMessagesClient(activity, NearbyForegroundScanManager.getBleOptions())
                    messagesClient.subscribe(defaultMessageListener, NearbyForegroundScanManager.getBleSubscribeOptions())
                            .addOnSuccessListener {
                                try {
                                    // Recording the grant lets later calls without an activity
                                    // start directly. The service starts on unsubscribe
                                    // completion, whether or not unsubscribe succeeded.
                                    BeaconLocationManager.saveNearbyPermissionGrantedOnceSecure(true)
                                    messagesClient.unsubscribe(defaultMessageListener)
                                            .addOnCompleteListener {
                                                innerStartService(context)
                                            }
                                } catch (e: Exception) {
                                    Log.w(TAG, e, "error in onSuccess()")
                                }
                            }
                            .addOnFailureListener {
                                try {
                                    // A failed probe records the permission as not granted and
                                    // stops any running service.
                                    BeaconLocationManager.saveNearbyPermissionGrantedOnceSecure(false)
                                    stop(SlitteApp.appContext!!)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    Log.w(TAG, e, "error in onFailure()")
                                }
                            }
                }
            }
        }
    }

    /**
     * If the flag already says running, the service notification is re-posted under its id first.
     * On Android O and later startForegroundService is used, which obliges the service to call
     * startForeground promptly. The flag is set only after the start call returns; on an exception
     * it is left unchanged.
     */
    private fun innerStartService(context: Context) {
        try {
            val serviceIntent = Intent(context, DetectBeaconService::class.java)
            if (SingletonServiceManager.detectBeaconService) {
                val notificationToShow = DetectBeaconService.getNotificationToShow()
                val notificationManager = SlitteApp.appContext!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.notify(DetectBeaconService.notificationId, notificationToShow)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(serviceIntent)
            } else {
                context.startService(serviceIntent)
            }
            SingletonServiceManager.detectBeaconService = true
        } catch (e: Exception) {
            Log.w(TAG, e, "error in innerStartService()")
        }
    }

    /**
     * Public entry point; exceptions from stop are logged rather than thrown.
     */
    fun destroy() {
        try {
            stop(SlitteApp.appContext!!)
        } catch (e: Exception) {
            Log.w(TAG, e, "error in onDestroy() (stop service)")
        }
    }

    /**
     * Acts only when the flag says running, then clears it.
     */
    private fun stop(context: Context) {
        if (SingletonServiceManager.detectBeaconService) {
            context.stopService(Intent(context, DetectBeaconService::class.java))
            SingletonServiceManager.detectBeaconService = false
        }
    }

    /**
     * On a registration error the flag stays false, so the next call retries.
     */
    private fun registerBluetoothStateReceiver(context: Context) {
        synchronized(syncBtReceiverRegistered) {
            try {
                if (!btReceiverRegistered) {
                    context.registerReceiver(btStateReceiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
                    btReceiverRegistered = true
                }
            } catch (e: Exception) {
                Log.w(TAG, e, "registerReceiver() btStateReceiver error")
            }
        }
    }
}
