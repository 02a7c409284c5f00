package com.Renrivo.android.DeviceIdentifierLibrary;

import android.content.Context;
import android.provider.Settings;

/** The id this device is known by to the servers: its Android ID. */
public final class DeviceIdentifier {
    private DeviceIdentifier() {
    }

    public static String getDeviceIdentifier(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
