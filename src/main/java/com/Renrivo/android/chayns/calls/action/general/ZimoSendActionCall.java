/*
 * Sends the chosen actions for a booked scooter to the call interface and passes each result on to
 * the page's callback. All three fields are required here, unlike in ZimoGetDataCall, where the
 * booking may be left out.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.data.ZimoScooterBooking;
import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.data.DeviceActions;
import com.Renrivo.android.chayns.calls.data.DeviceResult;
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

    /**
     * Adds nothing to DeviceActions, whose unlock, lock, getState and disconnect flags choose what
     * the device does.
     */
    public static class ZimoScooterActions extends DeviceActions {
    }

    /**
     * Has the same fields as DeviceResult: progress type, data and error.
     */
    public static class ZimoActionResult extends DeviceResult {
        public ZimoActionResult(int progressType, Object data, String error) {
            super(progressType, data, error);
        }
    }
}
