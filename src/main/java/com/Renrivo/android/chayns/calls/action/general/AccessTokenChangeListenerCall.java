package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

/** Call 169: the page's callback gets the new access token whenever it changes; enabled false removes the listener. */
public class AccessTokenChangeListenerCall extends BaseChaynsCall {
    private String callback;
    private boolean enabled = true;

    @Override
    public void call(BaseCallsInterface bci) {
        if (enabled) {
            bci.getCallInterface().registerAccessTokenChange(token -> injectJavascript(bci, callback, token));
        } else {
            bci.getCallInterface().unregisterAccessTokenChange();
        }
    }
}
