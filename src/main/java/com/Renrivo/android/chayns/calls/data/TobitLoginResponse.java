package com.Renrivo.android.chayns.calls.data;

import com.Renrivo.android.chayns.calls.action.general.TobitLoginCall;

/** The result of the app's login, answered to a page. */
public class TobitLoginResponse {
    private int loginState;
    private String accessToken;

    public TobitLoginResponse(TobitLoginCall.STATES loginState, String accessToken) {
        this.loginState = loginState.ordinal();
        this.accessToken = accessToken;
    }
}
