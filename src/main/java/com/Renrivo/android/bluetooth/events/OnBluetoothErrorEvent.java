package com.Renrivo.android.bluetooth.events;

/** Posted on the app's EventBus when Bluetooth cannot scan or connect (adapter missing or off, scan failed). */
public class OnBluetoothErrorEvent {
    private final String message;

    public OnBluetoothErrorEvent(String message) { this.message = message; }

    public String getMessage() { return message; }
}
