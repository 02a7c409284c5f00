/*
 * Sends an Ota command for a vehicle booking through the call interface and reports each
 * OtaCommandResult to the page's callback. When the request carries a serverTime, it is stored on
 * the call interface first, so the command that follows runs after it is set.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.data.DeviceBooking;
import com.Renrivo.android.chayns.calls.data.DeviceResult;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class OtaSendCommandCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    private Integer pinCode;
    private Long serverTime;
    @JSONRequired
    private OtaVehicleBooking booking;
    private OtaSettings settings;

    @Override
    public void call(BaseCallsInterface bci) {
        // serverTime is a Long, so a missing value stays null and setOtaServerTime is skipped.
        if (serverTime != null) {
            bci.getCallInterface().setOtaServerTime(serverTime);
        }
        // pinCode and settings may be null here; they are passed on without checks.
        bci.getCallInterface().executeOtaCommand(pinCode, booking, settings, result -> injectJavascript(bci, callback, result));
    }

    public static class OtaVehicleBooking extends DeviceBooking {
    }

    /**
     * command and timeout are primitive ints, so both are 0 when absent.
     */
    public static class OtaSettings {
        private int command;
        private int timeout;
    }

    public static class OtaCommandResult extends DeviceResult {
        public OtaCommandResult(int progressType, Object data, String error) {
            super(progressType, data, error);
        }
    }
}
