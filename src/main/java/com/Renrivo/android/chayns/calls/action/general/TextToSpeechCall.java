/*
 * Asks the call interface to speak the page's text, which is required. The language is optional;
 * when the page leaves it out it stays null and is passed on as it is.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class TextToSpeechCall extends BaseChaynsCall {
    @JSONRequired
    private String text;
    private String language;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().startTextToSpeech(language, text);
    }
}
