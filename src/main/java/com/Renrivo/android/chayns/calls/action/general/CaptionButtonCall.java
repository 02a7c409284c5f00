package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/** Shows the caption button with the page's text (a tap answers the callback) or hides it. */
public class CaptionButtonCall extends BaseChaynsCall {
    @JSONRequired
    private boolean enabled;
    private String text;
    private String callback;

    @Override
    public void call(BaseCallsInterface bci) {
        if (enabled) {
            bci.getCallInterface().showCaptionButton(text, v -> injectJavascript(bci, callback, null));
        } else {
            bci.getCallInterface().hideCaptionButton();
        }
    }
}
