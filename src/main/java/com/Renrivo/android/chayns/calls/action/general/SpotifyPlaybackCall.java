package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/** Plays the uri given, else resumes (play true), or pauses (play false); the state and error callbacks answer. */
public class SpotifyPlaybackCall extends BaseChaynsCall {
    @JSONRequired
    private boolean play;
    private String uri;

    @Override
    public void call(BaseCallsInterface bci) {
        if (!play) {
            bci.getCallInterface().pauseSpotify();
        } else if (uri != null) {
            bci.getCallInterface().playSpotify(uri);
        } else {
            bci.getCallInterface().resumeSpotify();
        }
    }
}
