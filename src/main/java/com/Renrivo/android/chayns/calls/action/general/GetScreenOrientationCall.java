/*
 * Reads one of two synchronous orientation getters on the call interface and injects the result
 * under the callback name.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/** Answers the screen's orientation, or with saved the orientation the app keeps. */
public class GetScreenOrientationCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    private boolean saved;

    @Override
    public void call(BaseCallsInterface bci) {
        // saved defaults to false when never set, so the live orientation is the default answer;
        // only saved true switches to getSavedScreenOrientation.
        injectJavascript(bci, callback, saved ? bci.getCallInterface().getSavedScreenOrientation()
                : bci.getCallInterface().getScreenOrientation());
    }
}
