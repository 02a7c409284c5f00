/*
 * Sends a LAN configuration to the BLE peripheral at address through the call interface and
 * reports the response to the callback.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class SetLanConfigOnBlePeripheralCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    @JSONRequired
    private String address;
    /**
     * dhcp defaults to true, so a request without it asks for DHCP. ip, netmask, gateway and dns
     * may then be null and are passed on regardless.
     */
    private boolean dhcp = true;
    private String ip;
    private String netmask;
    private String gateway;
    private String dns;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().setLanConfigOnBlePeripheral(address, dhcp, ip, netmask, gateway, dns,
                response -> injectJavascript(bci, callback, response));
    }

    /**
     * Pairs a success flag with an int status, both set only in the constructor.
     */
    public static class SetLanConfigOnBlePeripheralResponse {
        private boolean success;
        private int status;

        public SetLanConfigOnBlePeripheralResponse(boolean success, int status) {
            this.success = success;
            this.status = status;
        }
    }
}
