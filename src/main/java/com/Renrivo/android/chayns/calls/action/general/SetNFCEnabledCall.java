package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/** Call 177: turns the app's NFC reading on or off (off also ends the page's NFC scans). */
public class SetNFCEnabledCall extends BaseChaynsCall {
    @JSONRequired
    private boolean enabled;

    @Override
    public void call(BaseCallsInterface bci) {
        if (enabled) {
            bci.getCallInterface().enableNFC();
        } else {
            bci.getCallInterface().disableNFC();
        }
    }
}
