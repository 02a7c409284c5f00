/*
 * Chooses one of three pairing actions from pair and address, and relays each action's outcome to
 * the page's callback.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/** Pairs the device at address, or unpairs it (pair false), or, without an address, unpairs all devices. */
public class BluetoothPairingCall extends BaseChaynsCall {
    @JSONRequired
    private boolean pair;
    private String address;
    private String callback;

    @Override
    public void call(BaseCallsInterface bci) {
        // pair takes priority over address: with pair true, address goes to pairBluetoothDevice
        // even when it is null.
        if (pair) {
            bci.getCallInterface().pairBluetoothDevice(address, success -> injectJavascript(bci, callback, success));
        } else if (address != null) {
            bci.getCallInterface().unpairBluetoothDevice(address, success -> injectJavascript(bci, callback, success));
        } else {
            // Leaving address out while pair is false affects every device, so a single-device
            // unpair must always send the address.
            bci.getCallInterface().unpairAllBluetoothDevices(success -> injectJavascript(bci, callback, success));
        }
    }
}
