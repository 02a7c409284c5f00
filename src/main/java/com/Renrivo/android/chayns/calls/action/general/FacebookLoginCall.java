package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

import java.util.ArrayList;

/** Call 171: login with Facebook through the login screen; silent connects the Facebook account without a screen. */
public class FacebookLoginCall extends BaseChaynsCall {
    private String callback;
    private String facebookId;
    private ArrayList<String> permissions;
    private boolean silent;

    @Override
    public void call(BaseCallsInterface bci) {
        if (silent) {
            bci.getCallInterface().silentFacebookConnect();
        } else {
            bci.getCallInterface().facebookLogin(facebookId, permissions, response -> injectJavascript(bci, callback, response));
        }
    }
}
