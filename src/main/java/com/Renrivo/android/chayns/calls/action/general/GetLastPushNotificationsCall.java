package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/** Call 150: the pushes received for the page's tapp since it last asked (they are removed once handed over). */
public class GetLastPushNotificationsCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;

    @Override
    public void call(BaseCallsInterface bci) {
        injectJavascript(bci, callback, bci.getCallInterface().getLastPushNotifications());
    }
}
