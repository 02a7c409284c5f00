/*
 * Forwards the required enable flag straight to enableAdminSwitch in a single call, and nothing is
 * sent back to the page afterwards.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/** Switches the app to admin (enable) or user mode. */
public class EnableAdminSwitchCall extends BaseChaynsCall {
    @JSONRequired
    private boolean enable;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().enableAdminSwitch(enable);
    }
}
