package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Whether Bluetooth is on. With an interval (ms) the page gets the state and the permission at each check (notifyOnChanges:
 * only when the state changed); interval 0 stops those checks and answers the state and permission once.
 */
public class IsBluetoothEnabledCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    private Integer interval;
    private boolean notifyOnChanges;

    @Override
    public void call(BaseCallsInterface bci) {
        if (interval != null) {
            bci.getCallInterface().isBluetoothEnabled(interval, interval > 0, notifyOnChanges, state -> injectJavascript(bci, callback, state));
        } else {
            injectJavascript(bci, callback, bci.getCallInterface().isBluetoothEnabled());
        }
    }
}
