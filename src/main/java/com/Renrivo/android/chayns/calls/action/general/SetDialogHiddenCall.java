package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/** Hides the open dialogs (web and native) or shows them again. */
public class SetDialogHiddenCall extends BaseChaynsCall {
    @JSONRequired
    private boolean hidden;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().setDialogHidden(hidden);
    }
}
