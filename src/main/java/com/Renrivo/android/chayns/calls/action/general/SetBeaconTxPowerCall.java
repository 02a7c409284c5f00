/*
 * Asks the call interface to set the transmit power of the beacon with the given mac, major and
 * minor within a timeout in ms, and sends each SetBeaconTxPowerResult to the callback.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.data.DeviceResult;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class SetBeaconTxPowerCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    @JSONRequired
    private String mac;
    /**
     * These ints default to 0 when absent and are passed on without range checks.
     */
    private int major;
    private int minor;
    private int txPowerIndex;
    private int timeoutInMs;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().setBeaconTxPower(result -> injectJavascript(bci, callback, result), mac, major, minor, txPowerIndex, timeoutInMs);
    }

    /**
     * Hands its progress type, data and error unchanged to DeviceResult.
     */
    public static class SetBeaconTxPowerResult extends DeviceResult {
        public SetBeaconTxPowerResult(int progressType, Object data, String error) {
            super(progressType, data, error);
        }
    }
}
