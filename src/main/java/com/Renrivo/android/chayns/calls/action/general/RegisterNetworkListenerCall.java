/*
 * Registers for network changes and sends each NetworkInfo the call interface reports to the
 * page's callback.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class RegisterNetworkListenerCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().registerNetworkChange(info -> injectJavascript(bci, callback, info));
    }

    /**
     * Pairs an int network type with a connected flag. Both fields are set once, in the
     * constructor, and have no accessors.
     */
    public static class NetworkInfo {
        private int type;
        private boolean isConnected;

        public NetworkInfo(int type, boolean isConnected) {
            this.type = type;
            this.isConnected = isConnected;
        }
    }
}
