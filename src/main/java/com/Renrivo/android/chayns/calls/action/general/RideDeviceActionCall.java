/*
 * Sends ride device actions, with an optional data string, through the call interface and returns
 * each status to the callback.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.data.DeviceActions;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class RideDeviceActionCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    /**
     * data is optional and passed on even when null.
     */
    private String data;
    @JSONRequired
    private RideDeviceActions actions;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().sendRideDeviceAction(data, actions, status -> injectJavascript(bci, callback, status));
    }

    /**
     * Subclasses DeviceActions without adding anything, giving the request's actions their own
     * type.
     */
    public static class RideDeviceActions extends DeviceActions {
    }
}
