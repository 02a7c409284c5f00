/*
 * Wraps one Nearby Messages subscription that matches iBeacons carrying the chayns proximity UUID
 * and, on request, the app's own message types. subscribe checks the time span and the location
 * permission, ends any earlier subscription, then subscribes the shared listener, which hands
 * events back through the NearbyMessageReceiver methods. Those methods pass an event on to
 * NearbyCallback only when it concerns a searched beacon or is not a beacon at all. unsubscribe
 * ends the current subscription and can be called repeatedly.
 */
package com.Renrivo.android.slitte.manager

import android.content.Context
import com.google.android.gms.nearby.Nearby
import com.google.android.gms.nearby.messages.BleSignal
import com.google.android.gms.nearby.messages.Distance
import com.google.android.gms.nearby.messages.MessageFilter
import com.google.android.gms.nearby.messages.MessagesClient
import com.google.android.gms.nearby.messages.MessagesOptions
import com.google.android.gms.nearby.messages.NearbyPermissions
import com.google.android.gms.nearby.messages.Strategy
import com.google.android.gms.nearby.messages.SubscribeCallback
import com.google.android.gms.nearby.messages.SubscribeOptions
import com.renrivo.android.utilities.ble.NearbyMessageListener
import com.renrivo.android.utilities.ble.NearbyMessageReceiver
import com.renrivo.android.utilities.ble.UUIDs
import com.renrivo.android.utilities.ble.models.AirdentifyBase
import com.renrivo.javaLogger.Log

/**
 * Scans in the foreground (Nearby Messages, BLE only) for the chayns beacons with the given ids
 * ("major:minor") for a limited time and reports what it finds to the callback.
 */
class NearbyForegroundScanManager(
    private val context: Context,
    private val callback: NearbyCallback,
    private val permissionDeniedCallback: NearbyPermissionDeniedCallback
) : NearbyMessageReceiver {

    /**
     * Receives the filtered events; onSubscriptionExpired arrives when the subscription's time to
     * live runs out.
     */
    interface NearbyCallback {
        fun onAirdentifyDiscovered(id: String, os: String, type: AirdentifyBase.Type)
        fun onAirdentifyLost(id: String, type: AirdentifyBase.Type)
        fun onDistanceChanged(id: String, type: AirdentifyBase.Type, distance: Distance?)
        fun onBleSignalChanged(id: String, type: AirdentifyBase.Type, bleSignal: BleSignal?)
        fun onSubscriptionExpired()
    }

    /**
     * Called by subscribe instead of starting a scan when the permission is missing.
     */
    interface NearbyPermissionDeniedCallback {
        fun onPermissionDenied()
    }

    /**
     * Held only while a subscription is active, so that unsubscribe knows which client to stop.
     */
    private var client: MessagesClient? = null
    /**
     * One listener for the object's whole life, so unsubscribe names the same instance that was
     * subscribed.
     */
    private val listener = NearbyMessageListener(this)
    /**
     * Ids of the beacons asked for; an empty list lets every beacon through.
     */
    private var beaconIds: List<String> = emptyList()

    /** Starts the scan for the time from start to end (ms); false when it cannot run. */
    fun subscribe(beaconIds: List<String>, startTimestamp: Long, endTimestamp: Long, withPersons: Boolean): Boolean {
        // The span is truncated to whole seconds: start 0 and end 90500 give 90, while any span
        // under 1000 ms gives 0 and the scan is refused.
        val ttlSeconds = ((endTimestamp - startTimestamp) / 1000).toInt()
        if (ttlSeconds <= 0) {
            return false
        }
        if (!getNeccessaryPermissions().hasPermission()) {
            permissionDeniedCallback.onPermissionDenied()
            return false
        }
        // The earlier subscription ends first, so events of the old search do not reach the
        // callback under the new id list.
        unsubscribe()
        this.beaconIds = beaconIds
        return try {
            // Null major and minor match every beacon with this UUID; isSearched narrows them to
            // the id list afterwards.
            val filter = MessageFilter.Builder().includeIBeaconIds(UUIDs.ChaynsBeaconProximityUUID, null, null)
            // The time to live is capped at the largest value Nearby accepts.
            val options = SubscribeOptions.Builder()
                .setStrategy(Strategy.Builder().setTtlSeconds(minOf(ttlSeconds, Strategy.TTL_SECONDS_MAX)).build())
                .setFilter((if (withPersons) filter.includeAllMyTypes() else filter).build())
                .setCallback(object : SubscribeCallback() {
                    override fun onExpired() = callback.onSubscriptionExpired()
                })
                .build()
            // The client is created with BLE permissions only, so the scan runs on Bluetooth
            // alone.
            val messagesClient = Nearby.getMessagesClient(context, getBleOptions())
            client = messagesClient
            messagesClient.subscribe(listener, options)
            true
        } catch (e: Exception) {
            // Any failure while building or subscribing is logged and reported as false instead of
            // being thrown.
            Log.e(TAG, e, "Nearby subscription could not be started")
            false
        }
    }

    fun unsubscribe() {
        // Does nothing when no subscription is held.
        client?.unsubscribe(listener)
        client = null
    }

    /**
     * Example: with ids ["1:2"], beacon "1:3" is dropped, while "1:2" and any non-beacon event
     * pass.
     */
    private fun isSearched(id: String, type: AirdentifyBase.Type) =
        type != AirdentifyBase.Type.Beacon || beaconIds.isEmpty() || beaconIds.contains(id)

    override fun onFound(id: String, os: String, type: AirdentifyBase.Type) {
        if (isSearched(id, type)) callback.onAirdentifyDiscovered(id, os, type)
    }

    override fun onLost(id: String, type: AirdentifyBase.Type) {
        if (isSearched(id, type)) callback.onAirdentifyLost(id, type)
    }

    override fun onBleSignalChanged(id: String, type: AirdentifyBase.Type, bleSignal: BleSignal) {
        if (isSearched(id, type)) callback.onBleSignalChanged(id, type, bleSignal)
    }

    override fun onDistanceChanged(id: String, type: AirdentifyBase.Type, distance: Distance) {
        if (isSearched(id, type)) callback.onDistanceChanged(id, type, distance)
    }

    companion object {
        private const val TAG = "NearbyForegroundScanManager"

        /** Nearby needs the location permission for BLE scans. */
        @JvmStatic
        fun getNeccessaryPermissions(): PermissionManager.PERMISSIONS = PermissionManager.PERMISSIONS.LOCATION

        @JvmStatic
        fun getBleOptions(): MessagesOptions = MessagesOptions.Builder().setPermissions(NearbyPermissions.BLE).build()

        /**
         * A BLE-only strategy with no filter and no time limit set.
         */
        @JvmStatic
        fun getBleSubscribeOptions(): SubscribeOptions = SubscribeOptions.Builder().setStrategy(Strategy.BLE_ONLY).build()
    }
}
