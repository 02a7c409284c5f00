/*
 * Registers a JavaScript callback with the call interface for one action type, and forwards each
 * map the interface later delivers to that callback by name.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.All;
import com.Renrivo.android.chayns.calls.data.Callback;

import java.util.Map;

public class SetActionCallbackCall extends BaseChaynsCall {
    @JSONRequired
    public String callback;
    @JSONRequired
    public String actionType;

    @Override
    public void call(BaseCallsInterface bci) {
        // Both required strings must be present; otherwise nothing is registered.
        if (this.callback != null && this.actionType != null) {

            // MAIL is also the default, so an unrecognised actionType such as "sms" still
            // registers for MAIL.
            ActionTypes actionType = ActionTypes.MAIL;

            switch (this.actionType) {
                case "mail":
                    actionType = ActionTypes.MAIL;
                    break;
            }

            All callInterface = bci.getCallInterface();
            // If there is no call interface, the call simply returns without registering anything.
            if (callInterface == null) {
                return;
            }
            callInterface.setActionCallback(new Callback<Map<String, Object>>() {
                                                @Override
                                                public void callback(Map<String, Object> arg) {
                                                    // Qualified with SetActionCallbackCall.this so the
                                                    // name resolves to this call's callback field, not
                                                    // to anything named callback inside the anonymous
                                                    // class.
                                                    injectJavascript(bci, SetActionCallbackCall.this.callback, arg);
                                                }
                                            },
                    actionType);
        }
    }

    public enum ActionTypes {
        MAIL
    }
}
