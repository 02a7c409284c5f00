/*
 * Lets the user take a picture that is then uploaded, and injects the resulting URL into the
 * page's required callback. When the page sends no options, a default Options object is used.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class UploadImageCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    private Options options;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().takePictureAndUpload(options != null ? options : new Options(), url -> injectJavascript(bci, callback, url));
    }

    public static class Options {
        private String uploadUrl;
        private int maxWidth;
        private int maxHeight;
        /**
         * Quality starts at 100 unless the page sets it. The size limits and crop start at 0 and
         * false.
         */
        private int quality = 100;
        private boolean crop;

        public int getMaxWidth() { return maxWidth; }

        public int getMaxHeight() { return maxHeight; }
    }
}
