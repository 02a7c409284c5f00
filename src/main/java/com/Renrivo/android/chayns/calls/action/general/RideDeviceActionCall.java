package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class RideDeviceActionCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    private String data;
    @JSONRequired
    private RideDeviceActions actions;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().sendRideDeviceAction(data, actions, status -> injectJavascript(bci, callback, status));
    }

    public static class RideDeviceActions {
        private boolean unlock;
        private boolean lock;
        private boolean getState;
        private boolean disconnect;

        public boolean isUnlock() { return unlock; }

        public boolean isLock() { return lock; }

        public boolean isGetState() { return getState; }

        public boolean isDisconnect() { return disconnect; }
    }
}
