package com.Renrivo.android.chayns.calls.data;

/** States of the app's Bluetooth LE functions, as reported to a page. */
public class Ble {
    public enum BleStatus {
        OK(0), BLUETOOTH_DISABLED(1), NO_LOCATION_PERMISSION(2), NOT_SUPPORTED(3);

        private final int value;

        BleStatus(int value) { this.value = value; }

        public int getValue() { return value; }
    }
}
