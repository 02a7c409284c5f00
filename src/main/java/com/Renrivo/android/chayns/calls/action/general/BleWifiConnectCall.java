/*
 * Asks the call interface to join the Wi-Fi network ssid over BLE, passing the credentials and
 * keys as given, and sends its response to the page's callback. BleConnectWifiCallResponse pairs a
 * success flag with an integer status.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class BleWifiConnectCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    @JSONRequired
    private String ssid;
    /**
     * password and the three key fields are optional and reach the interface as null when missing.
     */
    private String password;
    /**
     * algo is 0 when the page omits it.
     */
    private int algo;
    private String setupKey;
    private String broadcastKey;
    private String accessToken;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().bleConnectWifi(ssid, password, algo, setupKey, broadcastKey, accessToken,
                response -> injectJavascript(bci, callback, response));
    }

    public static class BleConnectWifiCallResponse {
        private boolean success;
        private int status;

        public BleConnectWifiCallResponse(boolean success, int status) {
            this.success = success;
            this.status = status;
        }
    }
}
