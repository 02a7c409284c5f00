/*
 * The connection states a Device holds; a new Device starts as DISCONNECTED.
 */
package com.renrivo.labs.deviceControlLibrary.DeviceBle;

public enum DeviceConnectionState {
    CONNECTED, CONNECTION_READY, DISCONNECTED
}
