/*
 * Turns results posted to an Android ResultReceiver into discovery and loss callbacks on a
 * NearbySubscription. The sender puts an id, an OS string and an AirdentifyBase.Type into the
 * Bundle under the companion keys and chooses a result code. setSubscription has to run before the
 * first result arrives.
 */
package com.renrivo.android.utilities.ble

import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver
import com.renrivo.android.utilities.ble.models.AirdentifyBase

class NearbySubscriptionReceiver : ResultReceiver {
    private val TAG = NearbySubscriptionReceiver::class.java.name

    private lateinit var subscription: NearbySubscription

    constructor(handler: Handler) : super(handler) {

    }

    internal fun setSubscription(receiver: NearbySubscription) {
        this.subscription = receiver
    }

    override fun onReceiveResult(resultCode: Int, resultData: Bundle) {
        // A missing id becomes the empty string and a missing OS becomes n/a, but the type has no
        // fallback, so the sender has to include it.
        val id = resultData.getString(key_id, "")
        val os = resultData.getString(key_os, "n/a")
        val type = resultData.getSerializable(key_type) as AirdentifyBase.Type

        BleManager.log?.v(TAG, "onReceiveResult: $resultCode - $id ($os)- $type")
        // Only codes 42 and 99 reach the subscription; any other code is logged above and then
        // dropped.
        when (resultCode) {
            resultCode_Found -> {
                subscription.onAirdentifyDiscovered(id, os, type)
            }
            resultCode_Lost -> {
                subscription.onAirdentifyLost(id, type)
            }
        }
    }

    companion object {
        const val key_id: String = "key_id"
        const val key_type: String = "key_ty"
        const val key_os: String = "key_os"

        const val resultCode_Found: Int = 42
        const val resultCode_Lost: Int = 99
    }

}
