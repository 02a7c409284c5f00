package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/** Plays the sound at url; the callback runs when it has finished (or could not be played). */
public class PlaySoundCall extends BaseChaynsCall {
    @JSONRequired
    private String url;
    private boolean playNotInSilentMode;
    private String callback;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().playSound(url, playNotInSilentMode, done -> injectJavascript(bci, callback, null));
    }
}
