// Stand-in for Amazon Device Messaging's message handler base (ADM SDK jar), which no registry serves.
package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;

public abstract class ADMMessageHandlerJobBase {
    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onRegistrationError(Context context, String error);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);
}
