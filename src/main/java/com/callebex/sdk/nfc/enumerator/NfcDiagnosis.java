/*
 * Lists NO_PRECISE_DIAGNOSIS as its only diagnosis value.
 */
package com.callebex.sdk.nfc.enumerator;

public enum NfcDiagnosis {
    NO_PRECISE_DIAGNOSIS
}
