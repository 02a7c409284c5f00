/*
 * Reads the network info synchronously through getNetworkInfo and hands the returned object,
 * unchanged, to injectJavascript under the callback name; nothing here registers for later
 * changes.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/** Call 175: the device's connection now (type as in {@link RegisterNetworkListenerCall.NetworkInfo}). */
public class GetNetworkInfoCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;

    @Override
    public void call(BaseCallsInterface bci) {
        injectJavascript(bci, callback, bci.getCallInterface().getNetworkInfo());
    }
}
