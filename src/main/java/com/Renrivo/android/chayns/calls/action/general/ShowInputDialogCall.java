package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class ShowInputDialogCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    @JSONRequired
    private ShowDialogCall.Dialog dialog;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().showInputDialog(dialog, response -> injectJavascript(bci, callback, response));
    }

    public static class DialogInputResponse {
        private int buttonType;
        private String text;

        public DialogInputResponse(int buttonType, String text) {
            this.buttonType = buttonType;
            this.text = text;
        }
    }
}
