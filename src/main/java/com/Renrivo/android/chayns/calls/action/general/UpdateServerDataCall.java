package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/** Call 162: reloads one kind of the site's data from the server (1, 2 ticker, 5 albums, 7 tabs). */
public class UpdateServerDataCall extends BaseChaynsCall {
    @JSONRequired
    private int dataType;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().updateServerData(dataType);
    }
}
