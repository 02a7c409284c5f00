package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/** Starts the scan for Bluetooth devices (each found device goes to the callback) or stops it. */
public class BluetoothScanCall extends BaseChaynsCall {
    @JSONRequired
    private boolean enabled;
    private String callback;

    @Override
    public void call(BaseCallsInterface bci) {
        if (enabled) {
            bci.getCallInterface().scanForBluetoothDevices(device -> injectJavascript(bci, callback, device));
        } else {
            bci.getCallInterface().stopBluetoothScan();
        }
    }
}
