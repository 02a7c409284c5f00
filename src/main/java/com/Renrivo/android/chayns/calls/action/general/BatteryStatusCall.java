/*
 * Reports battery state to the page either continuously or once. With permanent set, a listener
 * pushes each update to the callback. Otherwise registerBatteryStatus is called with null, and the
 * reading from getBatteryInfo is sent immediately. BatteryInfo holds those readings.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class BatteryStatusCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    private boolean permanent;

    @Override
    public void call(BaseCallsInterface bci) {
        if (permanent) {
            bci.getCallInterface().registerBatteryStatus(info -> injectJavascript(bci, callback, info));
        } else {
            bci.getCallInterface().registerBatteryStatus(null); // reads the current state that getBatteryInfo() answers
            // This answer goes out within the same call, unlike the permanent branch, where
            // answers arrive only when the listener fires.
            injectJavascript(bci, callback, bci.getCallInterface().getBatteryInfo());
        }
    }

    /**
     * The numeric readings are Number so that a missing value can stay null. chargingEnabled is a
     * primitive and therefore always has a value.
     */
    public static class BatteryInfo {
        private Number pluggedType;
        private Number voltage;
        private Number temperature;
        private Number level;
        private Number scale;
        private boolean chargingEnabled;
        private Number current;
        private String status;

        public BatteryInfo(Number pluggedType, Number voltage, Number temperature, Number level, Number scale,
                           boolean chargingEnabled, Number current, String status) {
            this.pluggedType = pluggedType;
            this.voltage = voltage;
            this.temperature = temperature;
            this.level = level;
            this.scale = scale;
            this.chargingEnabled = chargingEnabled;
            this.current = current;
            this.status = status;
        }
    }
}
