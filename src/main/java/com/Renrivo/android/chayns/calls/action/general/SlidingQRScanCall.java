package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class SlidingQRScanCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    private int cameraType;
    private boolean scan = true;
    private boolean scanBitmap;

    @Override
    public void call(BaseCallsInterface bci) {
        CameraType camera = cameraType >= 0 && cameraType < CameraType.values().length ? CameraType.values()[cameraType] : CameraType.AUTO;
        bci.getCallInterface().slidingScanQRCode(camera, response -> injectJavascript(bci, callback, response), scan, scanBitmap);
    }

    public enum CameraType {
        AUTO, BACK, FRONT
    }
}
