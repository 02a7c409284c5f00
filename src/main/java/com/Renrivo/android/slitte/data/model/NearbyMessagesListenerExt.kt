package com.Renrivo.android.slitte.data.model

import com.google.android.gms.nearby.messages.Message
import com.google.android.gms.nearby.messages.MessageListener

/**
 * A Nearby listener that ignores what it receives: subscriptions made through a PendingIntent still
 * need one registered in the foreground.
 */
class NearbyMessagesListenerExt : MessageListener() {
    override fun onFound(message: Message) {}
    override fun onLost(message: Message) {}
}
