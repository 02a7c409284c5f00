package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

/** Call 173: the result of the site's automatic login; with pushEnabled the app turns on the site's pushes. */
public class NotifyAutoLoginResultCall extends BaseChaynsCall {
    private boolean pushEnabled;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().notifyAutoLoginResult(pushEnabled);
    }
}
