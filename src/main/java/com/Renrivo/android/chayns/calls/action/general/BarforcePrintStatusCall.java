/*
 * Asks the call interface for the printer's status and passes each PrintStatusResult it reports to
 * the JavaScript function named by callback.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

public class BarforcePrintStatusCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        // Unlike the print call, nothing is requested when there is no callback, since the status
        // would have nowhere to go.
        if (callback == null) return;

        _requestHandler.getCallInterface().getPrintStatus(new Callback<PrintStatusResult>() {
            @Override
            public void callback(PrintStatusResult result) {
                injectJavascript(_requestHandler, callback, result);
            }
        });
    }

    public static class PrintStatusResult {
        private Integer status;
        private PrintJobError error;
        private Boolean flapIsOpen;
        private Boolean errorLedOn;

        public PrintStatusResult(Integer status, PrintJobError error, Boolean flapIsOpen, Boolean errorLedOn) {
            this.status = status;
            this.error = error;
            this.flapIsOpen = flapIsOpen;
            this.errorLedOn = errorLedOn;
        }

        /**
         * Has the same fields as the error type in the print call's result but is a separate
         * class, so the two cannot be swapped in code even though their JSON matches.
         */
        public static class PrintJobError {
            private Integer errorType;
            private Integer errorCode;
            private String exception;

            public PrintJobError(Integer errorType, Integer errorCode, String exception) {
                this.errorType = errorType;
                this.errorCode = errorCode;
                this.exception = exception;
            }
        }
    }
}
