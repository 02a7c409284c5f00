/*
 * Checked exception that carries an NfcError beside its message; the constructor overwrites the
 * UNKNOWN initializer, so getError returns exactly the error passed in.
 */
package com.callebex.sdk.nfc.error;

import com.callebex.sdk.service.nfc.enumerator.NfcError;

public final class NfcErrorException extends Exception
{
    /**
     * Property that store the NFC Error.
     */
    private NfcError error = NfcError.UNKNOWN;

    public NfcErrorException(String message, NfcError error)
    {
        super(message);

        this.error = error;
    }

    public final NfcError getError()
    { return this.error; }
}
