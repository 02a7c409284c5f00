package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/** Call 170: the page's callback is told when the app's david server changes. */
public class DavidServerChangeListenerCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().registerDavidServerChange(server -> injectJavascript(bci, callback, server));
    }
}
