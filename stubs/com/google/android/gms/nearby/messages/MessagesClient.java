// Stand-in for Google Play services Nearby Messages (not served by Maven Central): there is no Nearby service here, so nothing is ever found.
package com.google.android.gms.nearby.messages;

import android.content.Intent;

public class MessagesClient {
    public void subscribe(MessageListener listener) {
    }

    public void unsubscribe(MessageListener listener) {
    }

    public void handleIntent(Intent intent, MessageListener listener) {
    }
}
