/*
 * Starts the app's login, optionally with a facebookId, and injects the login response into the
 * JavaScript callback the page named, which is required.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class TobitLoginCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    private String facebookId;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().login(facebookId, response -> injectJavascript(bci, callback, response));
    }

    /**
     * TobitLoginResponse sends the page the ordinal of a state, so reordering these values changes
     * the numbers pages receive.
     */
    public enum STATES {
        SUCCESS, ALREADY_LOGGED_IN, CANCELED, ERROR
    }
}
