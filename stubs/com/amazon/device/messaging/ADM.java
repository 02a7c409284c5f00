// Stand-in for Amazon Device Messaging's client (ADM SDK jar), which no registry serves; without Amazon's host ADM is unsupported.
package com.amazon.device.messaging;

import android.content.Context;

public class ADM {
    public ADM(Context context) {
    }

    public boolean isSupported() {
        return false;
    }

    public void startUnregister() {
    }
}
