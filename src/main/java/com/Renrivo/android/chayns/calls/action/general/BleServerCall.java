/*
 * Starts or stops the app's BLE server according to enabled and forwards the interface's responses
 * to the page's callback. BleServerStatus maps server states to the codes 0, 1 and 2.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class BleServerCall extends BaseChaynsCall {
    private String callback;
    @JSONRequired
    private Boolean enabled;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().bleServer(enabled, response -> injectJavascript(bci, callback, response));
    }

    public enum BleServerStatus {
        STOPPED(0), STARTED(1), FAILED(2);

        private final int value;

        /**
         * getValue returns the fixed code rather than ordinal(), so reordering the constants keeps
         * their codes.
         */
        BleServerStatus(int value) { this.value = value; }

        public int getValue() { return value; }
    }
}
