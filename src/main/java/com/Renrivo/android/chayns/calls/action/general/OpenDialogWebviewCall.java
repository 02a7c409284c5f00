package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

/** Opens the custom web dialog with the dialog page's url and content; the dialog's result goes to the callback. */
public class OpenDialogWebviewCall extends BaseChaynsCall {
    private String callback;
    private boolean showTappBar;
    private boolean blur;
    private boolean fixOrientation;
    private String url;
    private Object dialogContent;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().openDialogWebview(result -> injectJavascript(bci, callback, result), showTappBar, blur,
                fixOrientation, url, dialogContent);
    }
}
