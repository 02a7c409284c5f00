/*
 * Starts or stops a screencast through the call interface. It hands over the recording flag, the
 * gallery and microphone options, and an optional upload url with its form field name, then sends
 * each Result to the callback.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class ScreencastCall extends BaseChaynsCall {
    private String callback;
    @JSONRequired
    private Boolean recording;
    private boolean saveInGallery;
    private boolean microphoneEnabled;
    private String uploadUrl;
    private String formParameterName;

    @Override
    public void call(BaseCallsInterface bci) {
        // The result lambda is the first argument here, unlike most calls in this package.
        bci.getCallInterface().screencast(result -> injectJavascript(bci, callback, result), recording, saveInGallery,
                microphoneEnabled, uploadUrl, formParameterName);
    }

    /**
     * Holds an int status and a url, both set only in the constructor.
     */
    public static class Result {
        private int status;
        private String url;

        public Result(int status, String url) {
            this.status = status;
            this.url = url;
        }
    }
}
