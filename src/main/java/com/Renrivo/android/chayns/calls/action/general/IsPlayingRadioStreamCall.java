/*
 * Answers whether the host is playing a radio stream: isPlayingRadioStream is read synchronously
 * on each call, and its value is injected unchanged under the callback name.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class IsPlayingRadioStreamCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;

    @Override
    public void call(BaseCallsInterface bci) {
        injectJavascript(bci, callback, bci.getCallInterface().isPlayingRadioStream());
    }
}
