package com.Renrivo.android.chayns.calls.action.base;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/** Registers the page's error listener: unknown or invalid calls are reported to it from then on. */
public class RegisterErrorListenerCall extends BaseChaynsCall {
    public static final String MESSAGE_UNKOWN_CALL = "Unknown call %d";

    @JSONRequired
    private String callback;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.setErrorListener(response -> injectJavascript(bci, callback, response));
    }

    public static final class ErrorCodes {
        public static final int UNKNOWN_ERROR = 1;
        public static final int UNKOWN_CALL = 2;
        public static final int MISSING_REQUIRED_FIELD = 3;
        public static final int MISSING_OPTIONAL_REQUIRED_FIELD = 4;

        private ErrorCodes() {
        }
    }

    public static class RegisterErrorListenerCallResponse {
        private String request;
        private int action;
        private int errorCode;
        private String message;

        public RegisterErrorListenerCallResponse(String request, int action, int errorCode, String message) {
            this.request = request;
            this.action = action;
            this.errorCode = errorCode;
            this.message = message;
        }
    }
}
