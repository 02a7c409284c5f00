/*
 * Passes the required cancel flag and the inherited addJSONParam straight to the call interface's
 * openSlidingQRScanner, with no validation or conversion of its own.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class OpenSlidingQRScannerCall extends BaseChaynsCall {
    @JSONRequired
    private boolean cancel;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().openSlidingQRScanner(cancel, addJSONParam);
    }
}
