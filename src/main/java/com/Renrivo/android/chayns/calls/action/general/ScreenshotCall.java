/*
 * Takes a screenshot through the call interface, optionally saving it to the gallery, and passes
 * the Result to the callback.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class ScreenshotCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    /**
     * Defaults to false when absent.
     */
    private boolean saveInGallery;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().screenshot(saveInGallery, result -> injectJavascript(bci, callback, result));
    }

    /**
     * status and saveInGalleryStatus are ints, and the constants below name four codes, 0 to 3;
     * for example, STATUS_NO_PERMISSION is 2. All three fields are set only in the constructor.
     */
    public static class Result {
        public static final int STATUS_OK = 0;
        public static final int STATUS_FAILED = 1;
        public static final int STATUS_NO_PERMISSION = 2;
        public static final int STATUS_NOT_EXECUTED = 3;

        private int status;
        private int saveInGalleryStatus;
        private String base64;

        public Result(int status, int saveInGalleryStatus, String base64) {
            this.status = status;
            this.saveInGalleryStatus = saveInGalleryStatus;
            this.base64 = base64;
        }
    }
}
