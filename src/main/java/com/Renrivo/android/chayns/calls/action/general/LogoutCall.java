package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

/** Call 52: logs the user out of the app. */
public class LogoutCall extends BaseChaynsCall {
    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().logout();
    }
}
