package com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.enums;

/** What the BLE stack reports upwards through BleCallback.onUpdate. */
public enum BleIntentType {
    SCAN_STARTED, SCAN_STOPPED, ON_DEVICE_FOUND, ON_DEVICE_UPDATED, ON_CONNECTING, ON_CONNECTED,
    ON_DISCONNECTING, ON_DISCONNECTED, ON_SERVICES_DISCOVERED, ON_ENABLE_NOTIFICATIONS, ON_DESCRIPTOR_WRITE,
    BLUETOOTH_TURNED_ON, BLUETOOTH_TURNED_OFF
}
