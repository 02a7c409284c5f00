package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/** Asks for storage access; answers 1 granted, 2 refused, 3 refused for good (then showAppInfo opens the app's settings). */
public class StorageRequestCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    private boolean showAppInfo;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().storageRequest(showAppInfo, status -> injectJavascript(bci, callback, status));
    }
}
