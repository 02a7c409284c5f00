package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/** Lets the user pick a date (type 0) or a time (type 1); answers the picked moment in seconds, -1 when cancelled. */
public class ShowDateTimeDialogCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    private int type;
    private long millis = -1;
    private long min;
    private long max;
    private boolean use24hoursFormat = true;
    private String title;
    private String message;
    private int minuteInterval;

    @Override
    public void call(BaseCallsInterface bci) {
        if (type == DialogType.TIME.ordinal()) {
            bci.getCallInterface().showTimeDialog(millis, min, max, use24hoursFormat, title, message,
                    time -> injectJavascript(bci, callback, time), minuteInterval);
        } else {
            bci.getCallInterface().showDateDialog(millis, min, max, title, message,
                    date -> injectJavascript(bci, callback, date), 0);
        }
    }

    public enum DialogType {
        DATE, TIME
    }
}
