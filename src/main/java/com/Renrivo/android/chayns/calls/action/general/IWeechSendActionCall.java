/*
 * Sends actions for an IWeech booking to the host through sendIWeechAction and injects each result
 * the lambda receives under the callback name. Here booking and actions are both marked
 * @JSONRequired. The nested types only subclass the shared device types, and IWeechActionResult
 * forwards its three constructor values to DeviceResult.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.data.DeviceBooking;
import com.Renrivo.android.chayns.calls.data.DeviceActions;
import com.Renrivo.android.chayns.calls.data.DeviceResult;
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

    /**
     * This IWeechBooking is a distinct class from the one nested in IWeechDataCall, though both
     * extend DeviceBooking.
     */
    public static class IWeechBooking extends DeviceBooking {
    }

    public static class IWeechActions extends DeviceActions {
    }

    public static class IWeechActionResult extends DeviceResult {
        public IWeechActionResult(int progressType, Object data, String error) {
            super(progressType, data, error);
        }
    }
}
