package com.Renrivo.android.bluetooth.events;

/** Answer of a pair/unpair/connect request to a Bluetooth device. */
public interface PairCallback<T> {
    void callback(T newValue);
}
