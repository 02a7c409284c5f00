/*
 * Forwards a page request to assemble a RedBear beacon to the call interface, and each result the
 * interface reports is sent to the page's callback. The nested result type adds nothing to
 * DeviceResult.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.data.DeviceResult;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class AssembleRedBearBeaconCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    private boolean isRemote;
    private String mac;
    private String deviceName;
    private boolean isApiTest;
    private String mocDeviceSn;

    @Override
    public void call(BaseCallsInterface bci) {
        // The optional fields are passed on as given, so unset booleans arrive as false and unset
        // strings as null.
        bci.getCallInterface().assembleRedBearBeacon(result -> injectJavascript(bci, callback, result), isRemote, mac, deviceName,
                isApiTest, mocDeviceSn);
    }

    public static class AssembleRedBearBeaconResult extends DeviceResult {
        public AssembleRedBearBeaconResult(int progressType, Object data, String error) {
            super(progressType, data, error);
        }
    }
}
