/*
 * Lists UNKNOWN as the only NFC error value.
 */
package com.callebex.sdk.service.nfc.enumerator;

public enum NfcError {
    UNKNOWN
}
