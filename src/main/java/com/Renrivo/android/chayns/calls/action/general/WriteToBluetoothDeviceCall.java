/*
 * Sends the page's required message to a Bluetooth device through the call interface. The device's
 * response is relayed to the page's callback.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/** Writes the message to the connected device's characteristic (ConnectBluetoothDeviceCall). */
public class WriteToBluetoothDeviceCall extends BaseChaynsCall {
    @JSONRequired
    private String message;
    /**
     * Optional, unlike the message; it is handed to injectJavascript with whatever value it has.
     */
    private String callback;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().writeToBluetoothDevice(message, response -> injectJavascript(bci, callback, response));
    }
}
