/*
 * Translates Nearby Messages iBeacon callbacks into NearbyMessageReceiver events keyed by an id
 * string and a Type. Each callback first checks isIBeacon and reads the IBeaconId, then picks a
 * branch by proximity UUID. The iOS and Android person-id UUIDs turn major and minor into a person
 * id through Scramble, and the beacon UUID uses "major:minor" as the id. Found and lost handle all
 * three UUIDs, while signal and distance changes are forwarded only for the beacon UUID and logged
 * otherwise. Messages with any other UUID are dropped.
 */
package com.renrivo.android.utilities.ble

import com.google.android.gms.nearby.messages.BleSignal
import com.google.android.gms.nearby.messages.Distance
import com.google.android.gms.nearby.messages.IBeaconId
import com.google.android.gms.nearby.messages.Message
import com.google.android.gms.nearby.messages.MessageListener
import com.renrivo.android.utilities.ble.models.AirdentifyBase.Type
import com.renrivo.loggerInterface.LogstashData
import com.renrivo.utilities.helper.crypto.Scramble
import com.renrivo.android.utilities.ble.UUIDs.AirdentifyPersonIdBeaconProximityUUID_android
import com.renrivo.android.utilities.ble.UUIDs.AirdentifyPersonIdBeaconProximityUUID_iOS
import com.renrivo.android.utilities.ble.UUIDs.ChaynsBeaconProximityUUID

class NearbyMessageListener(private val receiver: NearbyMessageReceiver): MessageListener() {

    companion object {
        private const val TAG = "com.renrivo.android.utilities.ble.MessageListener"
    }

    override fun onFound(message: Message) {
        // The base implementation runs first; the receiver is then notified only for iBeacons with
        // one of the three known UUIDs.
        super.onFound(message)
        if (message.isIBeacon()) {
            val beaconId: IBeaconId = IBeaconId.from(message)
            val idString = beaconId.proximityUuid
            // The two person-id branches differ only in the os label passed on; a beacon with
            // major 12 and minor 345 is reported as "12:345" with os "n/a".
            when {
                idString == AirdentifyPersonIdBeaconProximityUUID_iOS -> {
                    val id = Scramble.unscramblePersonId(beaconId.major, beaconId.minor)
                    receiver.onFound(id, "ios", Type.PersonId)
                }
                idString == AirdentifyPersonIdBeaconProximityUUID_android -> {
                    val id = Scramble.unscramblePersonId(beaconId.major, beaconId.minor)
                    receiver.onFound(id, "android", Type.PersonId)
                }
                idString == ChaynsBeaconProximityUUID -> {
                    receiver.onFound("${beaconId.major.toInt()}:${beaconId.minor.toInt()}", "n/a", Type.Beacon)
                }
            }
        }
    }

    override fun onLost(message: Message) {
        super.onLost(message)
        if (message.isIBeacon()) {
            val beaconId: IBeaconId = IBeaconId.from(message)
            val idString = beaconId.proximityUuid
            // Uses the same UUID mapping as onFound, so a lost event carries the same id string as
            // the matching found event.
            when {
                idString == AirdentifyPersonIdBeaconProximityUUID_iOS -> {
                    val id = Scramble.unscramblePersonId(beaconId.major, beaconId.minor)
                    receiver.onLost(id, Type.PersonId)
                }
                idString == AirdentifyPersonIdBeaconProximityUUID_android -> {
                    val id = Scramble.unscramblePersonId(beaconId.major, beaconId.minor)
                    receiver.onLost(id, Type.PersonId)
                }
                idString == ChaynsBeaconProximityUUID -> {
                    receiver.onLost("${beaconId.major.toInt()}:${beaconId.minor.toInt()}", Type.Beacon)
                }
            }
        }
    }

    override fun onBleSignalChanged(message: Message, bleSignal: BleSignal) {
        super.onBleSignalChanged(message, bleSignal)
        if (message.isIBeacon()) {
            val beaconId: IBeaconId = IBeaconId.from(message)
            // Every iBeacon signal update is logged before the UUID check, including ones that are
            // then rejected.
            BleManager.log?.v(TAG, "onBleSignalChanged",
                LogstashData()
                    .add("beacon",beaconId)
                    .add("signal",bleSignal)
            )
            if(beaconId.proximityUuid == ChaynsBeaconProximityUUID) {
                receiver.onBleSignalChanged(
                    "${beaconId.major.toInt()}:${beaconId.minor.toInt()}",
                    Type.Beacon,
                    bleSignal
                )
            } else {
                BleManager.log?.v(TAG, "Invalid proximityUUID onSignalChanged: ${beaconId.proximityUuid}")
            }
        }
    }

    override fun onDistanceChanged(message: Message, distance: Distance) {
        super.onDistanceChanged(message, distance)
        if (message.isIBeacon()) {
            val beaconId: IBeaconId = IBeaconId.from(message)
            BleManager.log?.v(TAG, "onDistanceChanged",
                LogstashData()
                    .add("beacon",beaconId)
                    .add("distance",distance)
            )
            // Only plain beacons report distance; person-id beacons reach the else branch and are
            // only logged.
            if(beaconId.proximityUuid == ChaynsBeaconProximityUUID) {
                receiver.onDistanceChanged(
                    "${beaconId.major.toInt()}:${beaconId.minor.toInt()}",
                    Type.Beacon,
                    distance
                )
            } else {
                BleManager.log?.v(TAG, "Invalid proximityUUID onDistanceChanged: ${beaconId.proximityUuid}")
            }
        }
    }
}
