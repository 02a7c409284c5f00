/*
 * Optionally switches pull-to-refresh, then always reports the current state to the callback, so a
 * request with only a callback works as a query.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONOptionalRequired;

/** Turns pull-to-refresh on or off and answers whether it is on. */
public class PullToRefreshCall extends BaseChaynsCall {
    @JSONOptionalRequired
    private Boolean enabled;
    @JSONOptionalRequired
    private String callback;

    @Override
    public void call(BaseCallsInterface bci) {
        // A null enabled leaves the setting alone. The state is read back only after any change,
        // so the page sees the new value.
        if (enabled != null) {
            bci.getCallInterface().enablePTR(enabled);
        }
        injectJavascript(bci, callback, bci.getCallInterface().isPTREnabled());
    }
}
