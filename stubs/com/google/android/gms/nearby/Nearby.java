// Stand-in for Google Play services Nearby (com.google.android.gms:play-services-nearby), which Maven Central does not serve.
package com.google.android.gms.nearby;

import android.content.Context;

import com.google.android.gms.nearby.messages.MessagesClient;
import com.google.android.gms.nearby.messages.MessagesOptions;

public final class Nearby {
    public static MessagesClient getMessagesClient(Context context) {
        return new MessagesClient();
    }

    public static MessagesClient getMessagesClient(Context context, MessagesOptions options) {
        return new MessagesClient();
    }
}
