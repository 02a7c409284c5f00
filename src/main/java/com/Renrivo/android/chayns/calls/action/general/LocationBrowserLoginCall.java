package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

/** Call 174: logs the user in again on the site opened over the main screen. */
public class LocationBrowserLoginCall extends BaseChaynsCall {
    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().chaynsLocationBrowserLogin();
    }
}
