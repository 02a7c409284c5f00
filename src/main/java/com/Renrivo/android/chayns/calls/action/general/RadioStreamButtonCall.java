/*
 * Shows or hides the radio stream button depending on the show flag.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class RadioStreamButtonCall extends BaseChaynsCall {
    /**
     * show is a primitive boolean, so it is false when absent and the button is hidden.
     */
    @JSONRequired
    private boolean show;

    @Override
    public void call(BaseCallsInterface bci) {
        if (show) {
            bci.getCallInterface().showRadioStreamButton();
        } else {
            bci.getCallInterface().hideRadioStreamButton();
        }
    }
}
