package com.Renrivo.android.chayns.calls.data;

/** Whether Bluetooth is on and the app may use it. */
public class BluetoothEnabledCallResponse {
    private boolean isBluetoothEnabled;
    private boolean hasPermission;

    public BluetoothEnabledCallResponse(boolean isBluetoothEnabled, boolean hasPermission) {
        this.isBluetoothEnabled = isBluetoothEnabled;
        this.hasPermission = hasPermission;
    }
}
