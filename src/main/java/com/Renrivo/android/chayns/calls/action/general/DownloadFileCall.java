package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/** Call 153: downloads a file (a link or a base64 data url) into the device's downloads, and opens it if asked. */
public class DownloadFileCall extends BaseChaynsCall {
    @JSONRequired
    private String url;
    @JSONRequired
    private String fileName;
    private String mimeType;
    private boolean openAfterDownload;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().downloadFile(url, mimeType, fileName, openAfterDownload);
    }
}
