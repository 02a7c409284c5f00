package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

/** Closes the web dialog with a result for its opener (keepOpened: the dialog stays). */
public class CloseDialogWebviewCall extends BaseChaynsCall {
    private Object data;
    private boolean keepOpened;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().closeDialogWebview(data, keepOpened);
    }
}
