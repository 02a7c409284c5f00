/*
 * Asks the call interface for display storage information and passes whatever it reports to the
 * page's callback.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/** Call 179: the storage of the Barforce terminal's customer display. */
public class BarforceDisplayStorageInfoCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;

    @Override
    public void call(BaseCallsInterface bci) {
        // The answer is asynchronous: nothing reaches the page until the interface invokes the
        // lambda.
        bci.getCallInterface().getDisplayStorageInfo(info -> injectJavascript(bci, callback, info));
    }
}
