package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

import java.util.ArrayList;

public class GetBleDevicesCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    private Integer deviceFilter;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().getBleDevices(deviceFilter, result -> injectJavascript(bci, callback, result));
    }

    public static class GetBleDevicesRetValue {
        public ArrayList<AirdentifyDevice> devices;
        private Boolean success;
        private Boolean licenseValid;
        private Boolean isBluetoothOff;
        private Boolean hasPermissions;
        private String error;

        public GetBleDevicesRetValue(ArrayList<AirdentifyDevice> devices) {
            this.devices = devices;
            this.success = true;
        }

        public GetBleDevicesRetValue(Boolean success, Boolean licenseValid, Boolean isBluetoothOff, Boolean hasPermissions, String error) {
            this.success = success;
            this.licenseValid = licenseValid;
            this.isBluetoothOff = isBluetoothOff;
            this.hasPermissions = hasPermissions;
            this.error = error;
        }
    }

    public static class AirdentifyDevice {
        private String id;
        private int state;
        private Integer signal;
        private Integer avgSignal;
        private String name;
        private int type;
        private Integer battery;
        private Integer os;
        private Float distance;

        public AirdentifyDevice(String id, int state, Integer signal, Integer avgSignal, String name, int type, Integer battery,
                                Integer os, Float distance) {
            this.id = id;
            this.state = state;
            this.signal = signal;
            this.avgSignal = avgSignal;
            this.name = name;
            this.type = type;
            this.battery = battery;
            this.os = os;
            this.distance = distance;
        }
    }
}
