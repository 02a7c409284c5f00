package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/** Call 164: makes a david server the app's default server; the page is told the outcome. */
public class SetLastUsedDavidServerCall extends BaseChaynsCall {
    private String callback;
    @JSONRequired
    private String davidServer;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().setLastUsedDavidServer(davidServer, message -> injectJavascript(bci, callback, message));
    }
}
