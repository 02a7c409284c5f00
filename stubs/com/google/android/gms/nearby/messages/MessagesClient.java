// Stand-in for Google Play services Nearby Messages (not served by Maven Central). Nearby Messages is gone (and
// there is no Play services here): subscriptions fail, so nothing is ever found; unsubscribing succeeds.
package com.google.android.gms.nearby.messages;

import android.content.Intent;

public class MessagesClient {
    public MessagesTask subscribe(MessageListener listener) {
        return MessagesTask.failed(new IllegalStateException("Nearby Messages not available"));
    }

    public MessagesTask subscribe(MessageListener listener, SubscribeOptions options) {
        return subscribe(listener);
    }

    public MessagesTask unsubscribe(MessageListener listener) {
        return MessagesTask.succeeded();
    }

    public void handleIntent(Intent intent, MessageListener listener) {
    }
}
