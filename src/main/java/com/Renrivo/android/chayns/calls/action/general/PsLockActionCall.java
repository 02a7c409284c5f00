/*
 * Sends the requested actions for a PsLock booking to the call interface and passes each
 * PsLockActionResult back to the page's callback. The nested types only subclass the shared device
 * types, giving this call its own names for booking, actions and result without adding any fields.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.data.DeviceBooking;
import com.Renrivo.android.chayns.calls.data.DeviceActions;
import com.Renrivo.android.chayns.calls.data.DeviceResult;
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

    public static class PsLockBooking extends DeviceBooking {
    }

    public static class PsLockActions extends DeviceActions {
    }

    /**
     * Hands its progress type, data and error unchanged to DeviceResult.
     */
    public static class PsLockActionResult extends DeviceResult {
        public PsLockActionResult(int progressType, Object data, String error) {
            super(progressType, data, error);
        }
    }
}
