package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class IWeechDataCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    private IWeechBooking booking;
    private String[] modules;
    private boolean abortOnDefect;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().getIWeechData(booking, modules, abortOnDefect, result -> injectJavascript(bci, callback, result));
    }

    public static class IWeechBooking {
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

    public static class IWeechDataResult {
        private int progressType;
        private Object data;
        private String error;

        public IWeechDataResult(int progressType, Object data, String error) {
            this.progressType = progressType;
            this.data = data;
            this.error = error;
        }
    }
}
