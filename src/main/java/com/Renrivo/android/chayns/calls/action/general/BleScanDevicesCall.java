/*
 * Starts or stops a BLE device scan, optionally filtered by uuid, and relays each status the scan
 * reports to the page's callback.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class BleScanDevicesCall extends BaseChaynsCall {
    @JSONRequired
    private boolean enabled;
    /**
     * A null uuid is passed through unchanged.
     */
    private String uuid;
    private String callback;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().bleScanDevices(enabled, uuid, status -> injectJavascript(bci, callback, status));
    }
}
