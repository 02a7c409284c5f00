/*
 * Starts with only the provider and token. Login state, error, authorization code and redirect URI
 * are filled in later through setters. Only the login state and error can be read back; the code
 * and URI have setters but no getters.
 */
package com.Renrivo.android.chayns.calls.data;

import com.Renrivo.android.chayns.calls.action.general.AuthProvidersLoginCall;

/** The result of a login with an outside provider, answered to a page. */
public class AuthLoginResponse {
    private AuthProvidersLoginCall.AuthProvider provider;
    private String token;
    /**
     * Stays 0 until setLoginState is called.
     */
    private int loginState;
    private String error;
    private String authorizationCode;
    private String redirectURI;

    public AuthLoginResponse(AuthProvidersLoginCall.AuthProvider provider, String token) {
        this.provider = provider;
        this.token = token;
    }

    public int getLoginState() { return loginState; }

    public void setLoginState(int loginState) { this.loginState = loginState; }

    public String getError() { return error; }

    public void setError(String error) { this.error = error; }

    public void setAuthorizationCode(String authorizationCode) { this.authorizationCode = authorizationCode; }

    public void setRedirectURI(String redirectURI) { this.redirectURI = redirectURI; }
}
