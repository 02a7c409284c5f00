package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/** Connects to the device at address and to its characteristic, which later writes go to; the page gets true once connected. */
public class ConnectBluetoothDeviceCall extends BaseChaynsCall {
    @JSONRequired
    private String address;
    @JSONRequired
    private String serviceUuid;
    @JSONRequired
    private String characteristicUuid;
    private String callback;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().connectBluetoothDevice(address, serviceUuid, characteristicUuid,
                connected -> injectJavascript(bci, callback, connected));
    }
}
