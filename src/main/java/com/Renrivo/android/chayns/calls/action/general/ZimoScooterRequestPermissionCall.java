/*
 * Asks for the permissions the scooter functions need and tells the page, through its required
 * callback, whether they were granted.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class ZimoScooterRequestPermissionCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().requestZimoPermission(result -> injectJavascript(bci, callback, result));
    }

    /**
     * Carries only the granted flag, so the page's callback receives an object with that one
     * field.
     */
    public static class RequestPermissionsResult {
        private boolean granted;

        public RequestPermissionsResult(boolean granted) {
            this.granted = granted;
        }
    }
}
