/*
 * Asks the host whether an external QR code scanner is connected. checkConnectedQrCodeScanner
 * answers through a lambda, so the reply can come after call returns. The reply is then injected
 * under the callback name. The reply type holds the connection flag and the scanner's name.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class GetQrScanConnectionCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().checkConnectedQrCodeScanner(response -> injectJavascript(bci, callback, response));
    }

    public static class ExternalQRScannerConnectedResponse {
        private boolean connected;
        private String name;

        public ExternalQRScannerConnectedResponse(boolean connected, String name) {
            this.connected = connected;
            this.name = name;
        }
    }
}
