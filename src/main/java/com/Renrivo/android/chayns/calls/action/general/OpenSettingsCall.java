/*
 * Opens the host's settings screen and injects the value passed to the opened lambda under the
 * callback name, which is not marked as required here.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

public class OpenSettingsCall extends BaseChaynsCall {
    private String callback;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().openSettingsActivity(opened -> injectJavascript(bci, callback, opened));
    }
}
