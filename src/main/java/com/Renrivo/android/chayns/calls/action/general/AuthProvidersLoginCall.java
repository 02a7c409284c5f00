/*
 * Starts a login with an external provider chosen by index, passes on the page's permissions and
 * mustLogin flag, and sends the provider's response to the page's callback.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class AuthProvidersLoginCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    @JSONRequired
    private Integer provider;
    private String[] permissions;
    private boolean mustLogin;

    @Override
    public void call(BaseCallsInterface bci) {
        // provider is an index into AuthProvider's declaration order. For example, 1 selects
        // Google, while 6 or -1 returns without ever answering the callback.
        if (provider < 0 || provider >= AuthProvider.values().length) return;
        bci.getCallInterface().authProviderLogin(AuthProvider.values()[provider], response -> injectJavascript(bci, callback, response),
                permissions, mustLogin);
    }

    /**
     * Reordering or inserting constants changes which provider a given page index selects.
     */
    public enum AuthProvider {
        Facebook, Google, Instagram, PayPal, Apple, Twitter
    }

    public enum LoginStates {
        Successful(0), Canceled(1), Error(2);

        private final int value;

        LoginStates(int value) { this.value = value; }

        public int getValue() { return value; }
    }
}
