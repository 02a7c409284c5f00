package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/** Opens one of the app's own screens (SlitteActivity.ACTIVITIES: settings, push settings, app mode, open source info). */
public class StartInternalActivityCall extends BaseChaynsCall {
    @JSONRequired
    private int type;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().startInternalActivity(type);
    }
}
