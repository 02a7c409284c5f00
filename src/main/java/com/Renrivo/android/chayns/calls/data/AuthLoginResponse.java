package com.Renrivo.android.chayns.calls.data;

import com.Renrivo.android.chayns.calls.action.general.AuthProvidersLoginCall;

/** The result of a login with an outside provider, answered to a page. */
public class AuthLoginResponse {
    private AuthProvidersLoginCall.AuthProvider provider;
    private String token;
    private int loginState;

    public AuthLoginResponse(AuthProvidersLoginCall.AuthProvider provider, String token) {
        this.provider = provider;
        this.token = token;
    }

    public int getLoginState() { return loginState; }

    public void setLoginState(int loginState) { this.loginState = loginState; }
}
