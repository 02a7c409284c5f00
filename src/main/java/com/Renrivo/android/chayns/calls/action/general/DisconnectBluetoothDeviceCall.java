/*
 * Disconnects the Bluetooth connection held by the call interface and reports the result to the
 * page's optional callback.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

public class DisconnectBluetoothDeviceCall extends BaseChaynsCall {
    private String callback;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().disconnectBluetoothDevice(disconnected -> injectJavascript(bci, callback, disconnected));
    }
}
