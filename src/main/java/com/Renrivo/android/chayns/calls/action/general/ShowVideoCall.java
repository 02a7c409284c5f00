package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class ShowVideoCall extends BaseChaynsCall {
    @JSONRequired
    private String url;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().showVideo(url);
    }
}
