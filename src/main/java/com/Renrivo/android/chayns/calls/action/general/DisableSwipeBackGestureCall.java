package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/** While disabled, the back gesture goes to the page's callback instead of navigating back. */
public class DisableSwipeBackGestureCall extends BaseChaynsCall {
    @JSONRequired
    private boolean disable;
    private String callback;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().disableSwipeBackGesture(v -> injectJavascript(bci, callback, null), disable);
    }
}
