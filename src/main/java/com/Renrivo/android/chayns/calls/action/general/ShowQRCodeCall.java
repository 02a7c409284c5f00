package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/** Shows a QR code of the content on its own screen. */
public class ShowQRCodeCall extends BaseChaynsCall {
    @JSONRequired
    private String content;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().showQRCode(content);
    }
}
