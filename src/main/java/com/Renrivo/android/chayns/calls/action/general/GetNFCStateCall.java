/*
 * Builds an NFCState from two synchronous queries, isNFCAvailable and isNFCEnabled, and injects it
 * under the callback name in one step.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/** Call 176: whether the device has NFC and whether it is turned on. */
public class GetNFCStateCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;

    @Override
    public void call(BaseCallsInterface bci) {
        // The two flags come from separate calls and are not reconciled here, so a pair such as
        // available false with enabled true is passed on unchanged if the interface returns it.
        injectJavascript(bci, callback, new NFCState(bci.getCallInterface().isNFCAvailable(), bci.getCallInterface().isNFCEnabled()));
    }

    public static class NFCState {
        private boolean available;
        private boolean enabled;

        public NFCState(boolean available, boolean enabled) {
            this.available = available;
            this.enabled = enabled;
        }
    }
}
