/*
 * Sends a control request for a Moko plug booking to the host and injects each result the lambda
 * receives under the callback name. Only callback and booking are required. action, powerState,
 * countdownDelay and pinDuration are nullable and reach mokoPlugControl as null when absent, while
 * keepAlive and isServiceMode default to false.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.data.DeviceBooking;
import com.Renrivo.android.chayns.calls.data.DeviceResult;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class MokoPlugControlCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    @JSONRequired
    private MokoPlugBooking booking;
    private String action;
    private Boolean powerState;
    private Integer countdownDelay;
    private Integer pinDuration;
    private boolean keepAlive;
    private boolean isServiceMode;

    @Override
    public void call(BaseCallsInterface bci) {
        // mokoPlugControl takes the result lambda as its first argument, ahead of the booking,
        // unlike the IWeech calls, which pass it last.
        bci.getCallInterface().mokoPlugControl(result -> injectJavascript(bci, callback, result), booking, action, powerState,
                countdownDelay, pinDuration, keepAlive, isServiceMode);
    }

    public static class MokoPlugBooking extends DeviceBooking {
    }

    public static class MokoPlugControlResult extends DeviceResult {
        public MokoPlugControlResult(int progressType, Object data, String error) {
            super(progressType, data, error);
        }
    }
}
