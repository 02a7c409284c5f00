package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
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
        if (serverTime != null) {
            bci.getCallInterface().setOtaServerTime(serverTime);
        }
        bci.getCallInterface().executeOtaCommand(pinCode, booking, settings, result -> injectJavascript(bci, callback, result));
    }

    public static class OtaVehicleBooking {
        private String bookingId;
        private String deviceId;
        private String key;
        private long validFrom;
        private long validTo;

        public String getBookingId() { return bookingId; }

        public String getDeviceId() { return deviceId; }

        public String getKey() { return key; }

        public long getValidFrom() { return validFrom; }

        public long getValidTo() { return validTo; }
    }

    public static class OtaSettings {
        private int command;
        private int timeout;

        public int getCommand() { return command; }

        public int getTimeout() { return timeout; }
    }

    public static class OtaCommandResult {
        private int progressType;
        private Object data;
        private String error;

        public OtaCommandResult(int progressType, Object data, String error) {
            this.progressType = progressType;
            this.data = data;
            this.error = error;
        }
    }
}
