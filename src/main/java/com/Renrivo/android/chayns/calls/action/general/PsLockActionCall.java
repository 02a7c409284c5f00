package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class PsLockActionCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    @JSONRequired
    private PsLockBooking booking;
    @JSONRequired
    private PsLockActions actions;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().sendPsLockAction(booking, actions, result -> injectJavascript(bci, callback, result));
    }

    public static class PsLockBooking {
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

    public static class PsLockActions {
        private boolean unlock;
        private boolean lock;
        private boolean getState;
        private boolean disconnect;

        public boolean isUnlock() { return unlock; }

        public boolean isLock() { return lock; }

        public boolean isGetState() { return getState; }

        public boolean isDisconnect() { return disconnect; }
    }

    public static class PsLockActionResult {
        private int progressType;
        private Object data;
        private String error;

        public PsLockActionResult(int progressType, Object data, String error) {
            this.progressType = progressType;
            this.data = data;
            this.error = error;
        }
    }
}
