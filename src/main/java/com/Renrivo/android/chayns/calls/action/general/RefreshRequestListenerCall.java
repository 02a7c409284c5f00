/*
 * Registers a refresh request listener when enabled is true and passes null instead when it is
 * false.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/** While enabled, the page's callback hears the user's refresh requests. */
public class RefreshRequestListenerCall extends BaseChaynsCall {
    @JSONRequired
    private boolean enabled;
    private String callback;

    @Override
    public void call(BaseCallsInterface bci) {
        // Each request injects the callback with null as its value; the lambda ignores the
        // argument it receives.
        bci.getCallInterface().registerRefreshRequest(enabled ? v -> injectJavascript(bci, callback, null) : null);
    }
}
