/*
 * Requests data for an IWeech booking from the host through getIWeechData and injects each result
 * the lambda receives under the callback name. The nested booking and result types add no members
 * to DeviceBooking and DeviceResult; they only give this call its own type names.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.data.DeviceBooking;
import com.Renrivo.android.chayns.calls.data.DeviceResult;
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
        // Only callback is marked required, so booking and modules may reach getIWeechData as
        // null, and abortOnDefect defaults to false.
        bci.getCallInterface().getIWeechData(booking, modules, abortOnDefect, result -> injectJavascript(bci, callback, result));
    }

    public static class IWeechBooking extends DeviceBooking {
    }

    public static class IWeechDataResult extends DeviceResult {
        public IWeechDataResult(int progressType, Object data, String error) {
            super(progressType, data, error);
        }
    }
}
