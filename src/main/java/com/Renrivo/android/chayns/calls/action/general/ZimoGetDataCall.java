/*
 * Reads data from a booked scooter through the call interface and injects each result into the
 * page's required callback. The module names limit the data read, and abortOnDefect is passed on
 * as given. Both the booking and the module list may be missing. The nested result type reuses
 * DeviceResult's progress type, data and error.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.data.ZimoScooterBooking;
import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.data.DeviceResult;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class ZimoGetDataCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    private ZimoScooterBooking booking;
    private String[] modules;
    private boolean abortOnDefect;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().getZimoData(booking, modules, abortOnDefect, result -> injectJavascript(bci, callback, result));
    }

    public static class ZimoDataResult extends DeviceResult {
        public ZimoDataResult(int progressType, Object data, String error) {
            super(progressType, data, error);
        }
    }
}
