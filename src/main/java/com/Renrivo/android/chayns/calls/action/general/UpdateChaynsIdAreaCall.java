package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/** Call 161: reloads the chayns ID area (the site's suffixes) of a location from the server. */
public class UpdateChaynsIdAreaCall extends BaseChaynsCall {
    @JSONRequired
    private int locationId;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().updateChaynsIdArea(locationId);
    }
}
