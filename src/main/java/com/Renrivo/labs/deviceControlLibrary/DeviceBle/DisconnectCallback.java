/*
 * Listener told of a disconnection through onDisconnected, which takes no arguments.
 */
package com.renrivo.labs.deviceControlLibrary.DeviceBle;

public interface DisconnectCallback {
    void onDisconnected();
}
