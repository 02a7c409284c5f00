/*
 * Asks the call interface to show the rating dialog, with openStore passed on, and sends the
 * RequestResult it reports to the callback.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

public class RequestRatingDialogCall extends BaseChaynsCall {
    private String callback;
    private boolean openStore;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().requestRatingDialog(openStore, result -> injectJavascript(bci, callback, result));
    }

    /**
     * Each status has an explicit int, so the codes stay fixed even if the constants are
     * reordered; SUCCESS is 0 and the failures are 1 to 3.
     */
    public enum RequestStatusCodes {
        SUCCESS(0), FETCHING_STORE_URL_FAILED(1), REQUESTING_REVIEW_DIALOG_FAILED(2), GOOGLE_PLAY_SERVICES_NOT_AVAILABLE(3);

        private final int code;

        RequestStatusCodes(int code) { this.code = code; }

        public int getCode() { return code; }
    }

    /**
     * Pairs a success flag with an int status code, both set only in the constructor.
     */
    public static class RequestResult {
        private boolean success;
        private int statusCode;

        public RequestResult(boolean success, int statusCode) {
            this.success = success;
            this.statusCode = statusCode;
        }
    }
}
