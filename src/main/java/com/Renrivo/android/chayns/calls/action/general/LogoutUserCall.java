package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

/** Call 56: logs the user out, keeping the app's site. */
public class LogoutUserCall extends BaseChaynsCall {
    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().logoutUser();
    }
}
