package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/** Call 178: the page's callback gets the person id of the NFC cards read from now on, or with rfid their RFID. */
public class ScanNFCCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    private boolean rfid;
    private int[] readerType;

    @Override
    public void call(BaseCallsInterface bci) {
        if (rfid) {
            bci.getCallInterface().scanNFCRfid(value -> injectJavascript(bci, callback, value), readerType);
        } else {
            bci.getCallInterface().scanNFCPersonId(value -> injectJavascript(bci, callback, value));
        }
    }
}
