/*
 * Receives Nearby Messages intents in the background and turns found and lost beacons into Bundles
 * for a shared result receiver. onHandleIntent hands each intent to a NearbyMessageListener with
 * this service as its NearbyMessageReceiver, which then calls back onFound or onLost. The receiver
 * lives in the companion object, so setReceiver must be called before events arrive or they are
 * dropped. Signal and distance changes are ignored here.
 */
package com.renrivo.android.utilities.ble

import android.app.IntentService
import android.content.Intent
import android.os.Bundle

import com.google.android.gms.nearby.Nearby
import com.google.android.gms.nearby.messages.BleSignal
import com.google.android.gms.nearby.messages.Distance
import com.renrivo.android.utilities.ble.models.AirdentifyBase.Type
import com.renrivo.loggerInterface.LogData

class NearbyBeaconService : IntentService(NearbyBeaconService::class.java.name),
    NearbyMessageReceiver {

    companion object {
        private const val TAG = "com.renrivo.android.utilities.ble.NearbyBeaconService"
        private var receiver: NearbySubscriptionReceiver? = null

        fun setReceiver(receiver: NearbySubscriptionReceiver) {
            this.receiver = receiver
        }


    }

    /**
     * Only logs the values of two extras, if present, before the normal IntentService handling.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.let {
            if (it.hasExtra("NearbySubscriptionReceiver")) {
                BleManager.log?.i(TAG, "hasExtra")
                val x = it.extras!!.get("NearbySubscriptionReceiver")
                BleManager.log?.i(TAG, "hasExtra", LogData().add("x",x))
            }

            if (it.hasExtra("Hello")) {
                BleManager.log?.i(TAG, "hasExtra")
                val x = it.extras!!.get("Hello")
                BleManager.log?.i(TAG, "hasExtra", LogData().add("x",x))
            }

        }
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onHandleIntent(intent: Intent?) {
        intent?.let {
            Nearby.getMessagesClient(applicationContext)
                .handleIntent(it, NearbyMessageListener(this))
        }
    }

    override fun onFound(id: String, os: String, type: Type) {
        BleManager.log?.v(TAG, "onFound: $id - $type")
        val bundle = Bundle()
        bundle.putString("key_id", id)
        bundle.putString("key_os", os)
        bundle.putSerializable("key_ty", type)
        // Result code 42 marks a found event with id, os and type under the key_ names; onLost
        // uses code 99 and leaves out os.
        receiver?.send(42, bundle)
    }

    override fun onLost(id: String, type: Type) {
        BleManager.log?.v(TAG, "onLost: $id -  $type")
        val bundle = Bundle()
        bundle.putString("key_id", id)
        bundle.putSerializable("key_ty", type)
        receiver?.send(99, bundle)
    }

    override fun onBleSignalChanged(id: String, type: Type, bleSignal: BleSignal) {
    }

    override fun onDistanceChanged(id: String, type: Type, distance: Distance) {
    }
}
