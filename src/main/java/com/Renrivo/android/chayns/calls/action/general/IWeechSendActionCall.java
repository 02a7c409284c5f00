package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class IWeechSendActionCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    @JSONRequired
    private IWeechBooking booking;
    @JSONRequired
    private IWeechActions actions;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().sendIWeechAction(booking, actions, result -> injectJavascript(bci, callback, result));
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

    public static class IWeechActions {
        private boolean unlock;
        private boolean lock;
        private boolean getState;
        private boolean disconnect;

        public boolean isUnlock() { return unlock; }

        public boolean isLock() { return lock; }

        public boolean isGetState() { return getState; }

        public boolean isDisconnect() { return disconnect; }
    }

    public static class IWeechActionResult {
        private int progressType;
        private Object data;
        private String error;

        public IWeechActionResult(int progressType, Object data, String error) {
            this.progressType = progressType;
            this.data = data;
            this.error = error;
        }
    }
}
