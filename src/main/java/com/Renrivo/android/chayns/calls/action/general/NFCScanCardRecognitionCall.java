/*
 * Registers NFC card recognition on the host and injects every recognition model the lambda
 * receives under the callback name. The interval, the vibrate flag and the name of a second,
 * silent-disconnect callback are passed through unchanged. This class never injects into that
 * second name itself.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class NFCScanCardRecognitionCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    private int recognitionInterval;
    private boolean vibrate;
    private String silentDisconnectCallback;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().registerNFCRecognition(recognitionInterval, vibrate, silentDisconnectCallback,
                model -> injectJavascript(bci, callback, model));
    }

    /**
     * rfid and isConnected are stored as constructed, and nothing here checks one against the
     * other.
     */
    public static class NFCRecognitionModel {
        private String rfid;
        private boolean isConnected;

        public NFCRecognitionModel(String rfid, boolean isConnected) {
            this.rfid = rfid;
            this.isConnected = isConnected;
        }
    }
}
