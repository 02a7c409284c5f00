package com.Renrivo.android.slitte.events;

/** Posted when Bluetooth was switched on on request. */
public class OnBluetoothEnabledCallback {
    public OnBluetoothEnabledCallback() {
    }
}
