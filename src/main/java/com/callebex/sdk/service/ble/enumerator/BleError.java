/*
 * Lists UNKNOWN as the only Bluetooth error value.
 */
package com.callebex.sdk.service.ble.enumerator;

public enum BleError {
    UNKNOWN
}
