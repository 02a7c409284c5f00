/*
 * Attaches or detaches the page's back-button listener, depending on enabled.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/** While enabled, the page's callback hears the back button. */
public class BackButtonListenerCall extends BaseChaynsCall {
    @JSONRequired
    private boolean enabled;
    /**
     * The unregister branch never reads callback, so a disabling call may leave it out.
     */
    private String callback;

    @Override
    public void call(BaseCallsInterface bci) {
        if (enabled) {
            // Each press calls the page's callback with null as its data, so the page learns only
            // that a press happened.
            bci.getCallInterface().registerBackButtonClick(v -> injectJavascript(bci, callback, null));
        } else {
            bci.getCallInterface().unregisterBackButtonClick();
        }
    }
}
