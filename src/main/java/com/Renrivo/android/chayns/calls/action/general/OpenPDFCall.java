package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/** Call 152: downloads a PDF (a link or a base64 data url) and shows it in the app's PDF screen. */
public class OpenPDFCall extends BaseChaynsCall {
    @JSONRequired
    private String url;
    private String fileName;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().openPDF(url, fileName);
    }
}
