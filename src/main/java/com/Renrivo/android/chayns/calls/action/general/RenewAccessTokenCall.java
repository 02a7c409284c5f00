/*
 * Takes no parameters, asks the call interface to renew the access token and reports nothing back
 * to the page.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

/** Call 168: renews the user's access token now. */
public class RenewAccessTokenCall extends BaseChaynsCall {
    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().renewTobitAccessToken();
    }
}
