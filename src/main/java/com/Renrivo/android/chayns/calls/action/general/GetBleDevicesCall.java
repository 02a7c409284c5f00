/*
 * Asks getBleDevices for BLE devices, optionally narrowed by deviceFilter, and sends the result to
 * the page's callback. Like the person search call, it declares its own AirdentifyDevice subclass
 * and binds the generic AirdentifyRetValue to it. As a result, each call has its own result types
 * even though their fields match.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.data.AirdentifyRetValue;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

import java.util.ArrayList;

public class GetBleDevicesCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    /**
     * Because the filter is boxed, a missing value reaches the interface as null.
     */
    private Integer deviceFilter;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().getBleDevices(deviceFilter, result -> injectJavascript(bci, callback, result));
    }

    public static class GetBleDevicesRetValue extends AirdentifyRetValue<AirdentifyDevice> {
        public GetBleDevicesRetValue(ArrayList<AirdentifyDevice> devices) {
            super(devices);
        }

        public GetBleDevicesRetValue(Boolean success, Boolean licenseValid, Boolean isBluetoothOff, Boolean hasPermissions, String error) {
            super(success, licenseValid, isBluetoothOff, hasPermissions, error);
        }
    }

    /**
     * The superclass needs its fully qualified name because this nested class has the same simple
     * name and shadows it.
     */
    public static class AirdentifyDevice extends com.Renrivo.android.chayns.calls.data.AirdentifyDevice {
        public AirdentifyDevice(String id, int state, Integer signal, Integer avgSignal, String name, int type, Integer battery,
                                Integer os, Float distance) {
            super(id, state, signal, avgSignal, name, type, battery, os, distance);
        }
    }
}
