package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class MokoPlugControlCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    @JSONRequired
    private MokoPlugBooking booking;
    private String action;
    private Boolean powerState;
    private Integer countdownDelay;
    private Integer pinDuration;
    private boolean keepAlive;
    private boolean isServiceMode;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().mokoPlugControl(result -> injectJavascript(bci, callback, result), booking, action, powerState,
                countdownDelay, pinDuration, keepAlive, isServiceMode);
    }

    public static class MokoPlugBooking {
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

    public static class MokoPlugControlResult {
        private int progressType;
        private Object data;
        private String error;

        public MokoPlugControlResult(int progressType, Object data, String error) {
            this.progressType = progressType;
            this.data = data;
            this.error = error;
        }
    }
}
