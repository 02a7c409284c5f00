package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class ShowSnackbarCall extends BaseChaynsCall {
    private String callback;
    @JSONRequired
    private String message;
    private String messageColor;
    private String icon;
    private String iconColor;
    private String action;
    private String actionColor;
    private String backgroundColor;
    private boolean permanent;
    private int duration;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().showSnackbar(message, ShowDialogCall.parseColor(messageColor), icon, ShowDialogCall.parseColor(iconColor),
                action, ShowDialogCall.parseColor(actionColor), ShowDialogCall.parseColor(backgroundColor), permanent, duration,
                response -> injectJavascript(bci, callback, response));
    }

    public static class Response {
        private boolean dismissed;
        private boolean actionClicked;

        public Response(boolean dismissed, boolean actionClicked) {
            this.dismissed = dismissed;
            this.actionClicked = actionClicked;
        }
    }
}
