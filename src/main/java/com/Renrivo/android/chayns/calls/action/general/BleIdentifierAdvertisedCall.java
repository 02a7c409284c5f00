/*
 * Passes the optional enabled flag to bleIdentifierAdvertised and returns its immediate result to
 * the page's callback.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class BleIdentifierAdvertisedCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    /**
     * Because the flag is boxed, an absent value reaches the interface as null rather than false.
     */
    private Boolean enabled;

    @Override
    public void call(BaseCallsInterface bci) {
        injectJavascript(bci, callback, bci.getCallInterface().bleIdentifierAdvertised(enabled));
    }
}
