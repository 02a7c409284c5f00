/*
 * Queries the host for radio information asynchronously: getRadioInfo receives a lambda that
 * injects whatever info object it is given under the callback name.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class GetRadioInfoCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().getRadioInfo(info -> injectJavascript(bci, callback, info));
    }

    /**
     * Carries a title, a numeric status and a message exactly as constructed; no status values are
     * defined here.
     */
    public static class GetRadioInfoRetValue {
        private String title;
        private int status;
        private String message;

        public GetRadioInfoRetValue(String title, int status, String message) {
            this.title = title;
            this.status = status;
            this.message = message;
        }
    }
}
