package com.Renrivo.android.slitte.data.model

import android.os.Handler
import android.os.Looper

import com.Renrivo.android.helpers.StaticMethods
import com.Renrivo.android.slitte.manager.Beacon.BeaconLocationManager
import com.Renrivo.android.slitte.manager.Beacon.LocalPushManager
import com.renrivo.android.utilities.ble.models.AirdentifyBase
import com.renrivo.javaLogger.Log

import kotlin.math.roundToLong

class BeaconCollector(private val validTime: Int) {
    private val beacons = ArrayList<BeaconLocationRequest.Beacon>()
    private val syncBeaconList = Any()
    private var countdownHandler: Handler ? = null
    private val collectTime = 7200000 // 2h
    private val syncCountdown = Any()

    class LostHandler(
        val beaconId: String
    ) : Handler(
        Looper.getMainLooper()
    )

    private val syncLostHandler = Any()
    private val lostHandlers = mutableListOf<LostHandler>()

    // some services will wait after a beacon was lost for a specific amount of time to confirm the lost
    fun interface OnLostFinishedCallback {
        fun onLostSet(beacon: BeaconLocationRequest.Beacon)
    }

    fun startCallbackCountdown(waitTimeMs: Int, minTimeLastUpdated: Long, collectFinishedCallback: CollectFinishedCallback) {
        synchronized(syncCountdown) {
            try {
                if (countdownHandler == null) {
                    countdownHandler = Handler(Looper.getMainLooper())
                    countdownHandler!!.postDelayed({
                        try {
                            val collectedBeacons =
                                deepCopyValidBeacons(minTimeLastUpdated)
                            synchronized(syncCountdown) { countdownHandler = null }
                            // callback to caller, that collect was finished
                            collectFinishedCallback.onCollectFinished(collectedBeacons)
                        } catch (e: Exception) {
                            Log.w(TAG, "failed handle countdown finish")
                            synchronized(syncCountdown) { countdownHandler = null }
                        }
                    }, waitTimeMs.toLong())
                }
            } catch (e: Exception) {
                Log.w(TAG, "failed to start countdown")
                synchronized(syncCountdown) {                    countdownHandler = null
                }
            }
        }
    }

    fun onFoundBeacon(id: String, eventType: BeaconLocationRequest.Beacon.EventType, type: AirdentifyBase.Type, distance: Double, clearHandler: Boolean): BeaconLocationRequest.Beacon? {
        Log.v(TAG,"onFoundBeacon(), id: $id, eventType: ${eventType.name}, type: ${type.name}, clearHandler: $clearHandler")
        if (clearHandler) {
            removeOnLostHandler(id)
        }
        return addBeacon(id, type, eventType, distance)
    }

    fun onLostBeacon(id: String, type: AirdentifyBase.Type, clearHandler: Boolean): BeaconLocationRequest.Beacon? {
        if (type != AirdentifyBase.Type.Beacon) { return null }
        Log.v(TAG,"onLostBeacon(), id: $id, type: ${type.name}, clearHandler: $clearHandler")
        if (clearHandler) {
            removeOnLostHandler(id)
        }
        return addBeacon(id, type, BeaconLocationRequest.Beacon.EventType.EXIT, NO_DISTANCE)
    }

    /**
     * @description
     * some services (foreground) will wait a specific amount of time after a beacon was lost to confirm the lost.
     * if a beacon will appear before the timeout, the lost onLost() will be canceled
     */
    fun onLostBeaconDelayed(id: String, type: AirdentifyBase.Type, onLostDelayMs: Int, callback: OnLostFinishedCallback) {
        try {
            Log.v(TAG,"onLostBeaconDelayed() starting..., id: $id, type: ${type.name}, onLostDelayMs: $onLostDelayMs")
            synchronized(syncLostHandler) {
                removeOnLostHandler(id)
                val handler = LostHandler(id)
                lostHandlers.add(handler)
                handler.postDelayed({
                    try {
                        val exitBeacon = addBeacon(id, type, BeaconLocationRequest.Beacon.EventType.EXIT, NO_DISTANCE)
                        exitBeacon?.let { callback.onLostSet(it) }
                    } catch (e: Exception) { Log.w(TAG, e, "onLostBeaconDelayed() error") }
                }, onLostDelayMs.toLong())
            }
        } catch (e: Exception) { Log.w(TAG, e, "onLostBeacon() error") }
    }

    /**
     * returns all beacons, except exit-beacons.
     * @return All beacons
     */
    fun getFoundBeacons(): List<BeaconLocationRequest.Beacon> {
        val foundBeacons = mutableListOf<BeaconLocationRequest.Beacon> ()
        synchronized(syncBeaconList) {
            for (beacon in beacons) {
                if (beacon.eventType != BeaconLocationRequest.Beacon.EventType.EXIT.value) {
                    foundBeacons.add(beacon)
                }
            }
        }
        return foundBeacons
    }


    private fun removeOnLostHandler(beaconId: String?) {
        synchronized(syncLostHandler) {
            for (i in lostHandlers.indices) {
                if (!StaticMethods.isNullOrEmpty(lostHandlers[i].beaconId) && !StaticMethods.isNullOrEmpty(beaconId) && lostHandlers[i].beaconId == beaconId) {
                    lostHandlers[i].removeCallbacksAndMessages(null)
                    lostHandlers.removeAt(i)
                    break
                }
            }
        }
    }

    /**
     * Adds new beacon with given id to beacon list.
     *
     * @param id Beacon ID
     * @return Added Beacon
     */
    private fun addBeacon(id: String, type: AirdentifyBase.Type, eventType: BeaconLocationRequest.Beacon.EventType, distance: Double): BeaconLocationRequest.Beacon? {
        try {
            if (type != AirdentifyBase.Type.Beacon) {
                return null
            }
            val distanceRounded = if (distance > 0) ((distance * 100).roundToLong() / 100.0) else distance

            if (eventType == BeaconLocationRequest.Beacon.EventType.EXIT) {
                LocalPushManager.getInstance().updateBeaconFound(id, false)
            }
            val now = System.currentTimeMillis()
            var beacon: BeaconLocationRequest.Beacon?
            synchronized(syncBeaconList) {
                beacon = hasBeacon(id)
                val enterTimestamp =
                    if (eventType == BeaconLocationRequest.Beacon.EventType.ENTER) System.currentTimeMillis() else -1
                if (beacon == null) {
                    beacon = BeaconLocationRequest.Beacon(
                        id,
                        eventType,
                        distanceRounded,
                        now,
                        enterTimestamp
                    )
                    beacons.add(beacon!!)
                } else {
                    // beacon known, but update possible new values
                    beacon!!.eventType = eventType.value
                    beacon!!.distance = distanceRounded
                    beacon!!.updatedTimestamp = now
                    Log.v(TAG, "updated beacon ${beacon?.beaconId}, eventType: $eventType, new beacon-size: ${beacons.size}")
                }
                removeOldBeacons()
            }
            return beacon
        } catch (e: Exception) {
            Log.w(TAG, e,"add beacon failed")
            return null
        }
    }

    fun removeOldBeacons() {
        synchronized(syncBeaconList) {
            var i = 0
            while (i < beacons.size) {
                if (StaticMethods.isTimeout(beacons[i].updatedTimestamp, collectTime)) {
                    beacons.removeAt(i) //remove old
                    i-- // loop-fix after removing
                    Log.v(
                        TAG,
                        "remove beacon $i, new beacon-size: ${beacons.size}"
                    )
                }
                i++
            }
        }
    }

    /**
     * check if beacon is already in beaconList
     * @param id: uuid of the beacon to look for.
     * @return Beacon (null if hasn't)
     */
    fun hasBeacon(id: String?): BeaconLocationRequest.Beacon? {
        synchronized(syncBeaconList) {
            if (id == null)
                return null

            for (beacon in beacons) {
                if (beacon.beaconId == id)
                    return beacon
            }
            return null
        }
    }

    /**
     * Returns the beacon list.
     *
     * @return Beacons
     */
    fun getBeacons(): List<BeaconLocationRequest.Beacon> {
        synchronized(syncBeaconList) {
            return beacons
        }
    }

    fun hasValidBeacons(): Boolean {
        synchronized(syncBeaconList) {
            for (i in beacons.indices) {
                if (!StaticMethods.isTimeout(beacons[i].updatedTimestamp, validTime)) {
                    return true
                }
            }
            return false
        }
    }

    fun getRemainingWaitTime(maxWaitTime: Long): Long {
        synchronized(syncBeaconList) {
            removeOldBeacons()
            for (i in beacons.indices) {
                // return remaining wait-time of first non-exit beacon. note: exit-beacons don't have remaining time
                if (beacons[i].eventType != BeaconLocationRequest.Beacon.EventType.EXIT.value && !StaticMethods.isTimeout(
                        beacons[i].updatedTimestamp,
                        validTime
                    )
                ) {
                    var remainingWaitTime: Long =
                        maxWaitTime - (System.currentTimeMillis() - beacons[i].updatedTimestamp)
                    if (remainingWaitTime < 0) remainingWaitTime = 0
                    return if (remainingWaitTime < maxWaitTime) remainingWaitTime else maxWaitTime
                }
            }
            return maxWaitTime
        }
    }

    fun getValidBeacons(minTimeLastUpdated: Long = -1): Array<BeaconLocationRequest.Beacon>? {
        BeaconLocationManager.beaconCollector.removeOldBeacons()
        if (!BeaconLocationManager.beaconCollector.hasValidBeacons()) {
            return null
        } // no valid beacons to return
        return deepCopyValidBeacons(minTimeLastUpdated) //returns deep copy from valid beacons only
    }

    fun getNewBeacons(
        oldBeacons: Array<BeaconLocationRequest.Beacon>?,
        newBeacons: Array<BeaconLocationRequest.Beacon>?
    ): Array<BeaconLocationRequest.Beacon>? {
        if (oldBeacons == null) return newBeacons
        val missingBeacons =
            ArrayList<BeaconLocationRequest.Beacon>() // list to store the ones that are not in oldBeacons
        if (newBeacons != null) {
            for (beacon in newBeacons) { // loop through newBeacons
                var found = false
                for (beaconInArray2 in oldBeacons) { // loop through oldBeacons
                    if (beaconInArray2.beaconId == beacon.beaconId) {
                        found = true
                    } // if it was found in both arrays
                } // if Beacon hasn't been found in oldBeacons, add it!
                if (!found) {
                    missingBeacons.add(beacon)
                }
            }
        }
        return missingBeacons.toTypedArray()
    }


    /**
     * Retrieves all beacons from beacon list that are valid (as defined by timeout).
     *
     * @return Beacons
     */
    @JvmOverloads
    fun deepCopyValidBeacons(minTimeLastUpdated: Long = -1): Array<BeaconLocationRequest.Beacon> {
        synchronized(syncBeaconList) {
            val validBeacons = ArrayList<BeaconLocationRequest.Beacon>()
            for (i in beacons.indices) {
                val lastUpdated = beacons[i].updatedTimestamp
                if (minTimeLastUpdated > 0) {
                    // compare with minimum-lastUpdated
                    if (lastUpdated >= minTimeLastUpdated) validBeacons.add(beacons[i])
                } else {
                    // normal validity-check (valid by update-time, defined by valid-time)
                    if (!StaticMethods.isTimeout(
                            beacons[i].updatedTimestamp,
                            validTime
                        )
                    ) validBeacons.add(beacons[i])
                }
            }
            return validBeacons.toTypedArray()
        }
    }

    fun reset() {
        synchronized(syncBeaconList) {
            beacons.clear()
        }
    }

    // print list of beacon-ids
    fun printBeaconIds(beacons: Array<BeaconLocationRequest.Beacon>?): String {
        var out = ""
        if (beacons != null) {
            for (beaconId in beacons) {
                out += beaconId.beaconId + " "
            }
        }
        return out
    }

    // print list of beacon-ids
    fun printBeaconIds(beacons: Array<BeaconLocationResponse>?): String {
        var out = ""
        if (beacons != null) {
            for (locationResponse in beacons) {
                out += locationResponse.beaconId + " "
            }
        }
        return out
    }

    // add newer beacons to the old one and sort it out which are the same.
    // if a beacon is returned by the api, we already wanted the 'newest' update
    // returns a list with unique beacon-objects
    fun addNewBeacons(
        lastBeacons: Array<BeaconLocationRequest.Beacon>?,
        newBeacons: Array<BeaconLocationRequest.Beacon>?
    ): Array<BeaconLocationRequest.Beacon> {
        // check, if there are any beacons that the last call didn't find! add them to the array for the next run!
        val moreBeacons = ArrayList<BeaconLocationRequest.Beacon>()

        // use ONLY the data-objects from the response as beacon-list!
        if (newBeacons != null) {
            for (beacon in newBeacons) {
                moreBeacons.add(beacon)
            }
        }
        if (lastBeacons != null) {
            for (beacon in lastBeacons) {
                // check, if the last beacon is already in the 'new' request-response
                var found = false
                if (newBeacons != null) {
                    for (beaconFromResponse in newBeacons) {
                        if (beacon.beaconId == beaconFromResponse.beaconId) {
                            found = true
                        }
                    }
                }
                // add beacon if it wasn't found by 'new' request
                if (!found) {
                    moreBeacons.add(beacon)
                }
            }
        }
        return moreBeacons.toTypedArray()
    }

    interface CollectFinishedCallback {
        fun onCollectFinished(beacons: Array<BeaconLocationRequest.Beacon>)
    }

    companion object {
        const val NO_DISTANCE = -1.0
        private const val TAG = "BeaconCollector"
    }
}
