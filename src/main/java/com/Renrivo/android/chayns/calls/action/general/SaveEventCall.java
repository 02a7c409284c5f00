package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/** Call 163: opens the calendar with an event filled in (times in seconds since 1970), for the user to save it. */
public class SaveEventCall extends BaseChaynsCall {
    @JSONRequired
    private String title;
    private String location;
    private String description;
    private int startTime;
    private int endTime;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().saveEvent(title, location, description, startTime, endTime);
    }
}
