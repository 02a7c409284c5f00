/*
 * Listens for messages from the Wearable data layer and reacts only to the remote login path,
 * asking WearManager to update the watch login with this service as context.
 */
package com.Renrivo.android.slitte.service

import com.Renrivo.android.slitte.manager.WearManager
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.WearableListenerService

class WatchMessageService : WearableListenerService() {

    override fun onMessageReceived(messageEvent: MessageEvent) {
        super.onMessageReceived(messageEvent)
        // The path must match exactly; messages on any other path are ignored once the base class
        // has handled them.
        if (messageEvent.path == "/remote_chayns_login_app") {
            WearManager.updateWearLogin(this)
        }
    }
}
