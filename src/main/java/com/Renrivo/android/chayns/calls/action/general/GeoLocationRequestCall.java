package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/** Answers whether the app may use the location, asking the user unless requestPermission is false. */
public class GeoLocationRequestCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    private boolean showAppInfo;
    private boolean requestPermission = true;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().geoLocationRequest(showAppInfo, requestPermission, granted -> injectJavascript(bci, callback, granted));
    }
}
