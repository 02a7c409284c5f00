/*
 * Checked exception that carries an NfcDiagnosis beside its message; the constructor overwrites
 * the NO_PRECISE_DIAGNOSIS initializer, so getDiagnosis returns whatever diagnosis was passed.
 */
package com.callebex.sdk.nfc.error;

import com.callebex.sdk.nfc.enumerator.NfcDiagnosis;

public final class NfcDiagnosisException extends Exception
{


    private NfcDiagnosis diagnosis = NfcDiagnosis.NO_PRECISE_DIAGNOSIS;

    public NfcDiagnosisException(final String message, final NfcDiagnosis diagnosis)
    {
        super(message);

        this.diagnosis = diagnosis;
    }

    public final NfcDiagnosis getDiagnosis()
    { return this.diagnosis; }
}
