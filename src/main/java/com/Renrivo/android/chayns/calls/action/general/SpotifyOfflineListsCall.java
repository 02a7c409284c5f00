package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class SpotifyOfflineListsCall extends BaseChaynsCall {
    @JSONRequired
    private String playlist;
    private String replaceCurrentOfflineList;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().configureOfflineLists(playlist, replaceCurrentOfflineList);
    }
}
