package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/** Call 156: sets one of the app's settings the page may change (PREF_AUDIO_PLAY_IN_BACKGROUND: "0" or "1"). */
public class SetSettingCall extends BaseChaynsCall {
    @JSONRequired
    private String key;
    private String value;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().setSetting(key, value);
    }
}
