/*
 * Builds a LoginState from two separate synchronous queries on the call interface, isLoggedIn and
 * isFBLoggedIn, and injects it under the callback name in one step.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/** Call 165: whether the user is logged in to the app, and with Facebook. */
public class GetLoginStateCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;

    @Override
    public void call(BaseCallsInterface bci) {
        // Each flag comes from its own call, and nothing here requires facebookLoggedIn to imply
        // loggedIn; the pair is passed on as returned.
        injectJavascript(bci, callback, new LoginState(bci.getCallInterface().isLoggedIn(), bci.getCallInterface().isFBLoggedIn()));
    }

    public static class LoginState {
        private boolean loggedIn;
        private boolean facebookLoggedIn;

        public LoginState(boolean loggedIn, boolean facebookLoggedIn) {
            this.loggedIn = loggedIn;
            this.facebookLoggedIn = facebookLoggedIn;
        }
    }
}
