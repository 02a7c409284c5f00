package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class TakeHiddenPictureCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    private int facing;

    @Override
    public void call(BaseCallsInterface bci) {
        FACING_TYPE type = facing == 1 ? FACING_TYPE.FRONT : FACING_TYPE.BACK;
        bci.getCallInterface().takeHiddenPicture(type, picture -> injectJavascript(bci, callback, picture));
    }

    public enum FACING_TYPE {
        BACK, FRONT
    }
}
