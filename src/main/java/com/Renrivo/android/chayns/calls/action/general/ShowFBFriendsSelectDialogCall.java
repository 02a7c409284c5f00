package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.SelectDialogListItem;

import java.util.ArrayList;

public class ShowFBFriendsSelectDialogCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    @JSONRequired
    private ShowDialogCall.Dialog dialog;
    private ArrayList<String> fbIDsToHide;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().showFBFriendsDialog(dialog, fbIDsToHide, response -> injectJavascript(bci, callback, response));
    }

    public static class ShowFBFriendsSelectDialogCallResponse {
        private int buttonType;
        private ArrayList<SelectDialogListItem> selection;

        public ShowFBFriendsSelectDialogCallResponse(int buttonType, ArrayList<SelectDialogListItem> selection) {
            this.buttonType = buttonType;
            this.selection = selection;
        }
    }
}
