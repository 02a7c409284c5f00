/*
 * Starts a barcode scan for the page and injects each scan response into its required JavaScript
 * callback. First it maps the page's numeric camera and code choices onto QRScanCall's enums. The
 * close, scan and format settings go to the call interface unchanged, except that a missing format
 * list is replaced. The nested response class bundles a read code, a location and a status.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class TransparencyBarcodeScanCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    private int cameraType;
    private boolean close;
    /**
     * Starts as true, so it stays true unless the page's data sets it.
     */
    private boolean scan = true;
    private int codeType;
    private int[] codeFormats;

    @Override
    public void call(BaseCallsInterface bci) {
        // 2 picks the front camera and 1 the back one; any other value, including the default 0,
        // gives AUTO.
        QRScanCall.CameraType camera = cameraType == 2 ? QRScanCall.CameraType.FRONT : cameraType == 1 ? QRScanCall.CameraType.BACK : QRScanCall.CameraType.AUTO;
        // 1 means barcodes and 2 means all code kinds; any other value falls back to QR, so
        // codeType 0 or 5 both scan QR codes.
        QRScanCall.CodeType type = codeType == 1 ? QRScanCall.CodeType.BARCODE : codeType == 2 ? QRScanCall.CodeType.ALL : QRScanCall.CodeType.QR;
        // A missing format list is passed on as an empty array, so the interface never gets null
        // here.
        bci.getCallInterface().transparencyBarcodeScan(camera, response -> injectJavascript(bci, callback, response), close, scan, type, codeFormats != null ? codeFormats : new int[0]);
    }

    public static class TransparencyBarcodeScanResponse {
        private String qrCode;
        private RequestGeoLocationCall.GeoLocation geoLocation;
        private int status;

        public TransparencyBarcodeScanResponse(String qrCode, RequestGeoLocationCall.GeoLocation geoLocation, int status) {
            this.qrCode = qrCode;
            this.geoLocation = geoLocation;
            this.status = status;
        }
    }
}
