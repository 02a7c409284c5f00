package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.data.ZimoScooterBooking;
import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class ZimoSendActionCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    @JSONRequired
    private ZimoScooterBooking booking;
    @JSONRequired
    private ZimoScooterActions actions;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().sendZimoAction(booking, actions, result -> injectJavascript(bci, callback, result));
    }

    public static class ZimoScooterActions {
        private boolean unlock;
        private boolean lock;
        private boolean getState;
        private boolean disconnect;

        public boolean isUnlock() { return unlock; }

        public boolean isLock() { return lock; }

        public boolean isGetState() { return getState; }

        public boolean isDisconnect() { return disconnect; }
    }

    public static class ZimoActionResult {
        private int progressType;
        private Object data;
        private String error;

        public ZimoActionResult(int progressType, Object data, String error) {
            this.progressType = progressType;
            this.data = data;
            this.error = error;
        }
    }
}
