/*
 * Passes the required content to generateQRCode and sends the image the interface later returns to
 * the page's callback.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/** Answers a QR code of the content as a base64 PNG. */
public class GenerateQRCodeCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    @JSONRequired
    private String content;

    @Override
    public void call(BaseCallsInterface bci) {
        // This is asynchronous: the answer arrives only when the interface invokes the lambda, not
        // when call returns.
        bci.getCallInterface().generateQRCode(content, image -> injectJavascript(bci, callback, image));
    }
}
