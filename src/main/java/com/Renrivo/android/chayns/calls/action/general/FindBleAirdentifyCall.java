/*
 * Starts or stops a BLE person search through startBlePersonSearch, passes on an optional person
 * filter and permission rationale, and relays each result to the page's callback. The nested types
 * bind the generic AirdentifyRetValue to this call's own AirdentifyDevice subclass, whose
 * constructor hands every argument to the shared data class.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.data.AirdentifyRetValue;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

import java.util.ArrayList;

public class FindBleAirdentifyCall extends BaseChaynsCall {
    private String callback;
    @JSONRequired
    private Boolean enabled;
    private Integer personFilter;
    private String permissionRationale;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().startBlePersonSearch(enabled, personFilter, result -> injectJavascript(bci, callback, result), permissionRationale);
    }

    /**
     * One constructor wraps a device list. The other passes success, license, Bluetooth-off and
     * permission flags plus an error message to the base class.
     */
    public static class FindBleDevicesRetValue extends AirdentifyRetValue<AirdentifyDevice> {
        public FindBleDevicesRetValue(ArrayList<AirdentifyDevice> devices) {
            super(devices);
        }

        public FindBleDevicesRetValue(Boolean success, Boolean licenseValid, Boolean isBluetoothOff, Boolean hasPermissions, String error) {
            super(success, licenseValid, isBluetoothOff, hasPermissions, error);
        }
    }

    public static class AirdentifyDevice extends com.Renrivo.android.chayns.calls.data.AirdentifyDevice {
        public AirdentifyDevice(String id, int state, Integer signal, Integer avgSignal, String name, int type, Integer battery,
                                Integer os, Float distance) {
            super(id, state, signal, avgSignal, name, type, battery, os, distance);
        }
    }
}
