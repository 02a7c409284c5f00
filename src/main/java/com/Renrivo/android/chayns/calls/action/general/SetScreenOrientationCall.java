package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/** Sets the screen's orientation (an ActivityInfo.SCREEN_ORIENTATION_ value); with save the app keeps it too. */
public class SetScreenOrientationCall extends BaseChaynsCall {
    @JSONRequired
    private int orientation;
    private boolean save;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().setScreenOrientation(orientation);
        if (save) {
            bci.getCallInterface().saveScreenOrientation(orientation);
        }
    }
}
