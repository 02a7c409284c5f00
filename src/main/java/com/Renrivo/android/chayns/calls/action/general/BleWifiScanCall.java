package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/** The Wi-Fi networks the BLE peripheral with the setup key sees (through the app's BLE server, BleServerCall). */
public class BleWifiScanCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    private String setupKey;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().bleWifiScan(setupKey, result -> injectJavascript(bci, callback, result));
    }
}
