/*
 * Wraps one AirdentifySubscription with an integer type filter and forwards callbacks to it. Lost,
 * updated and discovered events are passed on only when the event's Type matches the filter
 * through isType. Errors and whole-list updates always pass through unfiltered.
 */
package com.renrivo.android.utilities.ble

import com.renrivo.android.utilities.ble.models.AirdentifyBase.Type
import com.renrivo.android.utilities.ble.models.isType

import java.util.Objects

class AirdentifySubscriptionHolder(
    val subscription: AirdentifySubscription, val filter: Int
) {
    /**
     * Two holders are equal when both the subscription and the filter match, so the same
     * subscription registered with a different filter counts as a separate holder. hashCode hashes
     * the same two fields to keep that contract.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as AirdentifySubscriptionHolder
        return subscription == other.subscription && filter == other.filter
    }

    override fun hashCode(): Int {
        return Objects.hash(subscription, filter)
    }

    fun onError(message: String, bluetoothCycle: Boolean, phoneRestart: Boolean) {
        subscription.onError(message, bluetoothCycle, phoneRestart)
    }

    fun onAirdentifyLost(id: String, type: Type) {
        if (type.isType(filter))
            subscription.onAirdentifyLost(id, type)
    }

    fun onAirdentifyUpdated(id: String, rssiPercent: Int, type: Type, batteryPercent: Int?) {
        if (type.isType(filter))
            subscription.onAirdentifyUpdated(id, rssiPercent, type, batteryPercent)
    }

    fun onAirdentifyDiscovered(id: String, rssiPercent: Int, type: Type) {
        if (type.isType(filter))
            subscription.onAirdentifyDiscovered(id, rssiPercent, type)
    }

    fun onAirdentifyListUpdated(list: Array<Airdentify>) {
        subscription.onAirdentifyListUpdated(list)
    }
}
