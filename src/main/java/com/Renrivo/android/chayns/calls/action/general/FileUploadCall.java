/*
 * Has uploadFile handle a file for url with the given mimeType, and passes the interface's
 * response to the page's callback. Response wraps arbitrary data.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class FileUploadCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    @JSONRequired
    private String url;
    private String mimeType = "*/*";

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().uploadFile(url, mimeType, response -> injectJavascript(bci, callback, response));
    }

    public static class Response {
        private Object data;

        public Response(Object data) {
            this.data = data;
        }
    }
}
