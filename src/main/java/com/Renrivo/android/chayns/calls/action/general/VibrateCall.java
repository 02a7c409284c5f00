/*
 * Passes the page's required pattern unchanged to the call interface's vibrate and answers nothing
 * back to the page.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/** Vibrates once after a pattern of off/on durations (ms). */
public class VibrateCall extends BaseChaynsCall {
    @JSONRequired
    private long[] pattern;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().vibrate(pattern);
    }
}
