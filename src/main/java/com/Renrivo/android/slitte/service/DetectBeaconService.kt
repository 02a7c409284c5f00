/*
 * Foreground service that runs a saved beacon search: it subscribes the Nearby foreground scanner
 * to the saved beacon ids until the remaining search time runs out, and it feeds found, lost and
 * distance events into the shared BeaconCollector. When the collector's countdown ends,
 * onCollectFinished sends the collected beacons to the backend and hands any response to
 * BeaconLocationManager. The search setup runs on a new thread, and the main-looper handler
 * repeats it every four minutes. The service stops on zero remaining time, a failed subscription,
 * expiry, denied permission or any caught error.
 */
package com.Renrivo.android.slitte.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper

import com.Renrivo.android.database.manager.DBBeaconManager
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.data.model.BeaconCollector
import com.Renrivo.android.slitte.data.model.BeaconLocationRequest
import com.Renrivo.android.slitte.data.model.BeaconLocationRequest.Beacon
import com.Renrivo.android.slitte.data.model.BeaconLocationRequest.Beacon.EventType
import com.Renrivo.android.slitte.data.model.BeaconLocationResponse
import com.Renrivo.android.slitte.data.model.DetectBeaconsCallWrapper
import com.Renrivo.android.slitte.manager.Beacon.BeaconLocationManager
import com.Renrivo.android.slitte.manager.Beacon.BeaconLocationRequestHandler
import com.Renrivo.android.slitte.manager.NearbyForegroundScanManager
import com.google.android.gms.nearby.messages.BleSignal
import com.google.android.gms.nearby.messages.Distance
import com.renrivo.android.utilities.ble.models.AirdentifyBase
import com.renrivo.javaLogger.Log

class DetectBeaconService : Service(), NearbyForegroundScanManager.NearbyCallback,
    NearbyForegroundScanManager.NearbyPermissionDeniedCallback, BeaconCollector.CollectFinishedCallback
{
    companion object
    {
        val notificationChannelId:String = "beacon_channel_id"
        val notificationId:Int = 51

        // Takes the title and text from the saved search only when both are present; otherwise it
        // uses both string resources. Needs SlitteApp.appContext to be set, because the `!!`
        // throws on null.
        fun getNotificationToShow(): Notification
        {
            var notificationTitle: String? = null
            var notificationText: String? = null
            if (DetectBeaconServiceHandler.getInstance() != null)
            {
               val detectBeaconCallWrapper =  DetectBeaconServiceHandler.getInstance()!!.loadSavedBeaconSearch()
                if(detectBeaconCallWrapper?.detectBeaconCall != null)
                {
                    notificationTitle = detectBeaconCallWrapper.detectBeaconCall.notificationTitle
                    notificationText = detectBeaconCallWrapper.detectBeaconCall.notificationText
                }
            }
            // The title and text are replaced together, so a saved title without text still falls
            // back to both default strings.
            if(notificationTitle == null || notificationText == null)
            {
                notificationTitle = SlitteApp.appContext!!.getString(R.string.beacon_service_notification_title)
                notificationText = SlitteApp.appContext!!.getString(R.string.beacon_service_notification_text)
            }
            val builder = Notification.Builder(SlitteApp.appContext!!)
                .setContentTitle(notificationTitle)
                .setContentText(notificationText)
                .setOnlyAlertOnce(true)
                .setSmallIcon(R.drawable.push_chayns)

            // Notification channels exist only from API 26 (O). Below that, the builder is used
            // without a channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                val channelName = getChannelName()
                val channel = NotificationChannel(
                    notificationChannelId,
                    channelName,
                    NotificationManager.IMPORTANCE_HIGH
                )
                val notificationManager =
                    SlitteApp.appContext!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.createNotificationChannel(channel)
                builder.setChannelId(notificationChannelId)
            }
            return builder.build()
        }

        fun getChannelName(): String
        {
            return SlitteApp.appContext!!.getString(R.string.beacon_service_channel_name)
        }
    }

    private val TAG: String = this.javaClass.simpleName
    private val foregroundScanManager = NearbyForegroundScanManager(this, this, this)
    private var beaconCallWrapper: DetectBeaconsCallWrapper? = null
    // The collection window in milliseconds that follows an accepted event before the collector
    // calls onCollectFinished.
    private val requestCountdownTimeMs = 1000
    // 1000 * 60 * 4 = 240000 ms, which is four minutes between re-runs of innerOnStartCommand.
    private val refreshSubscriptionInterval = 1000 * 60 * 4L
    private val backendRequestHandler = BeaconLocationRequestHandler()
    // Lock taken when the worker thread stores beaconCallWrapper.
    private val syncBeaconCallWrapper = Object()
    // Bound to the main looper, so scheduled refreshes run innerOnStartCommand on the main thread,
    // not on a new thread.
    private val refreshServiceHandler = Handler(Looper.getMainLooper())

    // The service can only be started, not bound.
    override fun onBind(intent: Intent?): IBinder?
    {
        return null
    }

    override fun onCreate()
    {
        // An exception from building the notification or from startForeground is logged, and
        // creation continues.
        try
        {
            Log.i(TAG, "onCreate()")
            val notification = getNotificationToShow()
            this.startForeground(notificationId, notification)
        }
        catch (e: Exception)
        {
            Log.e(TAG, e, "error in onCreate()")
        }
        super.onCreate()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int
    {
        Log.d(TAG, "onStartCommand()")
        // Without the scanner permissions, the service stops and returns START_NOT_STICKY, so the
        // system does not recreate it. With them, the setup runs off the calling thread, and
        // START_STICKY asks the system to restart the service if it is killed.
        if (NearbyForegroundScanManager.getNeccessaryPermissions().hasPermission())
        {
            val thread = Thread {
                innerOnStartCommand()
            }
            thread.start()
            return Service.START_STICKY
        }
        else
        {
            endService()
            return Service.START_NOT_STICKY
        }
    }

    private fun innerOnStartCommand()
    {
        try
        {
            Log.v(TAG, "innerOnStartCommand")
            // Drops any pending refresh, so a manual start and a scheduled one do not both stay
            // queued.
            refreshServiceHandler.removeCallbacksAndMessages(null)
            // Throws if no DetectBeaconServiceHandler instance exists; the catch below then ends
            // the service.
            val detectBeaconCallWrapper = DetectBeaconServiceHandler.getInstance()!!.loadSavedBeaconSearch()
            if (detectBeaconCallWrapper?.detectBeaconCall != null)
            {
                // Removes nulls and duplicates while keeping the first order, for example ["a",
                // null, "a", "b"] becomes ["a", "b"].
                val beaconIds = ArrayList<String>()
                if (detectBeaconCallWrapper.detectBeaconCall.beaconIds != null)
                {
                    val inputIds = detectBeaconCallWrapper.detectBeaconCall.beaconIds
                    for (current in inputIds)
                    {
                        if (current != null && !beaconIds.contains(current))
                        {
                            beaconIds.add(current)
                        }
                    }
                }
                // Added to the current millisecond clock to get the subscription end. A value of 0
                // means the search is over.
                val remainingSearchTime = detectBeaconCallWrapper.remainingSearchTime
                if(remainingSearchTime == 0)
                {
                    Log.w(TAG, "end service (timeout beacon search)")
                    endService()
                }
                else
                {
                    synchronized(syncBeaconCallWrapper)
                    {
                        beaconCallWrapper = detectBeaconCallWrapper
                    }
                    // Each run subscribes again with the end time recalculated from the newly
                    // loaded remaining time.
                    val foregroundManagerActive = foregroundScanManager.subscribe(
                        beaconIds,
                        System.currentTimeMillis(),
                        System.currentTimeMillis() + remainingSearchTime,
                        false
                    )
                    if(!foregroundManagerActive)
                    {
                        Log.w(TAG, "end service (subscribe nearby-service failed)")
                        endService()
                    }
                    else
                    {
                        // Schedules the next run four minutes later, and that run repeats this
                        // whole setup.
                        refreshSubscription(refreshSubscriptionInterval)
                    }
                }
            }
            else
            {
                // No saved search means there is nothing to scan for.
                endService()
            }
        }
        catch (e: Exception)
        {
            Log.w(TAG, e, "end service (error in onStartCommand())")
            endService()
        }
    }

    private fun refreshSubscription(delay: Long)
    {
        // Clearing first keeps at most one refresh pending.
        refreshServiceHandler.removeCallbacksAndMessages(null)
        refreshServiceHandler.postDelayed({
            innerOnStartCommand()
        }, delay)
    }

    private fun endService()
    {
        try
        {
            // The refresh is cancelled before stopSelf, so a queued run cannot subscribe again
            // after the stop request.
            refreshServiceHandler.removeCallbacksAndMessages(null)
            stopSelf()
        }
        catch (e: Exception)
        {
            Log.w(TAG, e, "stopSelf exception")
        }
    }

    private fun getBeaconCollector(): BeaconCollector
    {
        // The collector is shared through BeaconLocationManager, so its state outlives this
        // service instance.
        return BeaconLocationManager.beaconCollector
    }

    override fun onDestroy()
    {
        try
        {
            // Release all
            refreshServiceHandler.removeCallbacksAndMessages(null)
            // Cancels any queued refresh before unsubscribing the scanner.
            foregroundScanManager.unsubscribe()
        }
        catch (e: Exception)
        {
            Log.w(TAG, e, "onDestroy exception")
        }
        super.onDestroy()
    }

    /**
     * Is called, when the foreground Nearby scanner finds an Airdentify.
     */
    override fun onAirdentifyDiscovered(
        id: String,
        os: String,
        type: AirdentifyBase.Type
    )
    {
        Log.v(TAG, "onAirdentifyDiscovered() $id")
        // A non-null result is saved to the database with its timestamp. The countdown starts only
        // when the returned beacon's event type equals ENTER's value.
        val foundBeacon = getBeaconCollector().onFoundBeacon(id, EventType.ENTER, type, -1.0, true)
        if (foundBeacon != null) DBBeaconManager.getInstance().saveFoundBeacon(foundBeacon.beaconId, foundBeacon.updatedTimestamp)
        if(foundBeacon != null && foundBeacon.eventType == EventType.ENTER.value)
        {
            Log.v(TAG, "onAirdentifyDiscovered() $id, collect beacons for 1s furthermore...")
            // After this countdown, the collector calls back onCollectFinished on this service.
            getBeaconCollector().startCallbackCountdown(requestCountdownTimeMs, foundBeacon.updatedTimestamp, this)
        }
        else
        {
            Log.v(TAG, "onAirdentifyDiscovered(), don't trigger countdown, cause no ENTER event")
        }
    }

    /**
     * Is called, when the foreground Nearby scanner loses an Airdentify.
     */
    override fun onAirdentifyLost(id: String, type: AirdentifyBase.Type)
    {
        Log.v(TAG, "onAirdentifyLost() $id, wait 2,5s before accepting...")
        // The loss is reported to the callback only after 2500 ms. The callback can receive null,
        // and only a non-null timestamp starts the collection countdown.
        getBeaconCollector().onLostBeaconDelayed(id, type, 2500)
        {
            val updatedTimestamp = it?.updatedTimestamp
            if(updatedTimestamp != null)
            {
                Log.v(TAG, "onAirdentifyLost() $id accepted!, collect beacons for 1s furthermore...")
                getBeaconCollector().startCallbackCountdown(requestCountdownTimeMs, updatedTimestamp, this)
            }
        }
    }

    /**
     * Is called, when the foreground Nearby scanner reports a change in distance to a targeted
     * Airdentify.
     */
    override fun onDistanceChanged(id: String, type: AirdentifyBase.Type, distance: Distance?)
    {
        Log.v(TAG, "onDistanceChanged() $id")
        // A null distance is ignored. A RANGE update is recorded in the collector, but it is
        // neither saved to the database nor starts a countdown.
        if(distance == null)
        {
            return
        }
        else
        {
            getBeaconCollector().onFoundBeacon(id, EventType.RANGE, type, distance.meters, true)
        }
    }

    // BLE signal changes are ignored.
    override fun onBleSignalChanged(id: String, type: AirdentifyBase.Type, bleSignal: BleSignal?)
    {

    }

    override fun onSubscriptionExpired()
    {
        Log.w(TAG, "onSubscriptionExpired() --> endService()")
        endService()
    }

    override fun onPermissionDenied()
    {
        Log.w(TAG, "onPermissionDenied() --> endService()")
        endService()
    }

    override fun onCollectFinished(beacons: Array<Beacon>)
    {
        Log.d(TAG, "onCollectFinished, size: ${beacons.size}, beaconIds: ${getBeaconIds(beacons)}")
        // Reads the field once, so the null check and the send refer to the same value. Nothing is
        // sent until a saved search has been loaded.
        val beaconCallWrapperCopy = beaconCallWrapper
        if(beaconCallWrapperCopy != null)
        {
            val request = BeaconLocationRequest(BeaconLocationRequest.Trigger.CHAYNS_CALL, beacons)
            backendRequestHandler.sendDetectedBeacons(request, true, object : BeaconLocationRequestHandler.Callback
            {
                override fun onSuccess(response: Array<out BeaconLocationResponse>?)
                {
                    // A null response is skipped, and onError does nothing.
                    if(response != null)
                    {
                        BeaconLocationManager.handleNetworkResponses(response)
                    }
                }

                override fun onError()
                {

                }
            })
        }
        else
        {
            Log.w(TAG, "onCollectFinished() --> no beaconCallWrapperCopy")
        }
    }

    // Joins each beacon as "id eventType, " and keeps a trailing separator, for example "a ENTER,
    // b RANGE, ". A null array gives "".
    private fun getBeaconIds(beacons: Array<Beacon>?): String
    {
        var result = ""
        if(beacons == null)
        {
            return ""
        }
        for(beacon in beacons)
        {
            result += "${beacon.beaconId} ${beacon.eventTypeString}, "
        }
        return result
    }
}
