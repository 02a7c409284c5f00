/*
 * Parses a print job from the web view, hands it to the call interface's addPrintJob, and sends
 * each PrintJobResult the interface reports to the JavaScript function named by callback. The job,
 * HTML and image types are filled by Gson from the JSON and expose getters for the native side.
 * PrintJobResult goes the other way: it is built natively and serialized into the callback.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONOptionalRequired;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

public class BarforcePrintCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    @JSONRequired
    private BarforcePrintJob printJob;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        // A missing job skips printing entirely. A missing callback does not, because the job is
        // still queued and only the result is dropped by injectJavascript.
        if (printJob == null) return;

        _requestHandler.getCallInterface().addPrintJob(printJob, new Callback<PrintJobResult>() {
            @Override
            public void callback(PrintJobResult result) {
                injectJavascript(_requestHandler, callback, result);
            }
        });
    }

    /**
     * Has no getters, because Gson reads its private fields by reflection; any field that is null
     * is left out of the JSON sent to the page.
     */
    public static class PrintJobResult {
        private Integer state;
        private Integer status;
        private PrintJobError error;

        public PrintJobResult(Integer state, Integer status, PrintJobError error) {
            this.state = state;
            this.status = status;
            this.error = error;
        }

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

    /**
     * Every field is boxed, so any property absent from the JSON is null and must be checked
     * before unboxing.
     */
    public class BarforcePrintJob {
        @JSONOptionalRequired
        private HTMLPrint html;
        @JSONOptionalRequired
        private ImagePrint image;
        @JSONOptionalRequired
        private Integer printWidth;
        private Boolean checkPrinterStatusAfterPrint;
        @JSONOptionalRequired
        private Integer executionTimeoutMs;
        @JSONOptionalRequired
        private Integer quality;
        private Integer cutPaperType;

        public HTMLPrint getHtml() {
            return html;
        }

        public ImagePrint getImage() {
            return image;
        }

        public Integer getPrintWidth() {
            return printWidth;
        }

        public Boolean getCheckPrinterStatusAfterPrint() {
            return checkPrinterStatusAfterPrint;
        }

        public Integer getExecutionTimeoutMs() {
            return executionTimeoutMs;
        }

        public Integer getQuality() {
            return quality;
        }

        public Integer getCutPaperType() {
            return cutPaperType;
        }
    }

    /**
     * Holds the HTML form of a job: text plus optional sizing and timeout values, each null when
     * not sent.
     */
    public class HTMLPrint {
        private String text;
        private Integer marginBottomPx;
        private Integer createBitmapTimeoutMs;
        private Integer width;

        public String getText() {
            return text;
        }

        public Integer getMarginBottomPx() {
            return marginBottomPx;
        }

        public Integer getCreateBitmapTimeoutMs() {
            return createBitmapTimeoutMs;
        }

        public Integer getWidth() {
            return width;
        }
    }

    /**
     * base64 is carried as plain text; nothing here decodes or checks it.
     */
    public class ImagePrint {
        private String base64;
        private Integer bitmapWidth;

        public String getBase64() {
            return base64;
        }

        public Integer getBitmapWidth() {
            return bitmapWidth;
        }
    }
}
