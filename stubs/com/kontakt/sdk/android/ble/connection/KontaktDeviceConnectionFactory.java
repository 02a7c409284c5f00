// Stand-in for the Kontakt.io Android SDK (not served by Maven Central).
package com.kontakt.sdk.android.ble.connection;

import android.content.Context;

import com.kontakt.sdk.android.common.profile.RemoteBluetoothDevice;

public class KontaktDeviceConnectionFactory {
    public static KontaktDeviceConnection create(Context context, RemoteBluetoothDevice device, KontaktDeviceConnection.ConnectionListener listener) {
        return new KontaktDeviceConnection(listener);
    }
}
