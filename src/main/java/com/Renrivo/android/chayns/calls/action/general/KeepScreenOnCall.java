/*
 * Passes the enabled flag to setKeepScreenOn and returns nothing to the page; with no callback,
 * the page gets no confirmation that the setting took effect.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class KeepScreenOnCall extends BaseChaynsCall {
    @JSONRequired
    private boolean enabled;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().setKeepScreenOn(enabled);
    }
}
