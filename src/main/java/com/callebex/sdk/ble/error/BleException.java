/*
 * Checked exception that carries a BleError beside its message; the constructor replaces the
 * UNKNOWN initializer, so getError returns exactly the error passed in.
 */
package com.callebex.sdk.ble.error;

import com.callebex.sdk.service.ble.enumerator.BleError;

public final class BleException extends Exception
{
    /**
     * Property that store the BLE Error.
     */
    private BleError error = BleError.UNKNOWN;

    public BleException(BleError error, String message)
    {
        super(message);

        this.error = error;
    }

    public final BleError getError()
    { return this.error; }
}
