/*
 * Maps a JSON-configured scan request onto the call interface's scanQRCode and returns the result
 * to JavaScript through the named callback. The integer camera and code selectors become
 * CameraType and CodeType values, and the other fields are forwarded unchanged. Results arrive
 * asynchronously as QRScanCallResponse objects, which the inherited injectJavascript helper
 * delivers to the page.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

public class QRScanCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    private int cameraType;
    private boolean cancel;
    private String dialogTitle;
    private String dialogSubtitle;
    /**
     * Defaults to -1 when the JSON omits a timeout, and is passed to scanQRCode unchanged.
     */
    private int timeout = -1;
    private boolean ccAnimation;
    private boolean geoLocation;
    /**
     * This flag and the next default to true when absent, unlike the other boolean fields, which
     * default to false.
     */
    private boolean enableFlashToggle = true;
    private boolean enableCameraSwitch = true;
    private boolean showInput;
    private String searchFieldHint;
    private int codeType;
    private int[] codeFormats;

    @Override
    public void call(BaseCallsInterface bci) {
        // Without a callback name the result has nowhere to go, so the call does nothing at all.
        if (callback != null) {
            // Only 1 and 2 are recognised: 1 gives BACK and 2 gives FRONT. The default 0, or any
            // other number such as 3 or -1, falls back to AUTO.
            CameraType camera = CameraType.AUTO;
            if (cameraType == 1) {
                camera = CameraType.BACK;
            } else if (cameraType == 2) {
                camera = CameraType.FRONT;
            }

            // Code types follow the same scheme: 1 is BARCODE and 2 is ALL. Anything else,
            // including the default 0, keeps QR.
            CodeType type = CodeType.QR;
            if (codeType == 1) {
                type = CodeType.BARCODE;
            } else if (codeType == 2) {
                type = CodeType.ALL;
            }

            // The anonymous Callback captures bci and the callback name, so each response the
            // interface delivers is injected into JavaScript under that name.
            bci.getCallInterface().scanQRCode(camera,
                    new Callback<QRScanCallResponse>() {
                        @Override
                        public void callback(QRScanCallResponse arg) {
                            injectJavascript(bci, callback, arg);
                        }
                    },
                    timeout,
                    cancel,
                    enableFlashToggle,
                    enableCameraSwitch,
                    dialogTitle,
                    dialogSubtitle,
                    ccAnimation,
                    geoLocation,
                    showInput,
                    searchFieldHint,
                    type,
                    codeFormats);
        }
    }

    /**
     * Payload handed to the JavaScript callback, carrying the scanned code, an optional location,
     * a status and a result type.
     */
    public static class QRScanCallResponse {
        private String qrCode;
        private RequestGeoLocationCall.GeoLocation geoLocation;
        /**
         * Stored as the enum's ordinal, so SCAN is 0 and TYPE is 1. Constructors without a
         * ResultType parameter leave it at SCAN.
         */
        private int resultType = ResultType.SCAN.ordinal();
        private int status;
        private Object addJSONParam;

        public QRScanCallResponse(String qrCode, RequestGeoLocationCall.GeoLocation geoLocation, int status) {
            this.qrCode = qrCode;
            this.geoLocation = geoLocation;
            this.status = status;
        }

        public QRScanCallResponse(String qrCode, RequestGeoLocationCall.GeoLocation geoLocation, int status, ResultType type) {
            this.qrCode = qrCode;
            this.geoLocation = geoLocation;
            this.status = status;
            this.resultType = type.ordinal();
        }

        /**
         * Only this constructor sets addJSONParam; the other two leave it null.
         */
        public QRScanCallResponse(String qrCode, RequestGeoLocationCall.GeoLocation geoLocation, int status, Object addJSONParam) {
            this.qrCode = qrCode;
            this.geoLocation = geoLocation;
            this.status = status;
            this.addJSONParam = addJSONParam;
        }

        /**
         * Lets the result type be changed after construction, for example on a response built with
         * the addJSONParam constructor, which has no ResultType parameter.
         */
        public void setResultType(ResultType resultType) {
            this.resultType = resultType.ordinal();
        }
    }

    public enum CameraType {
        AUTO, BACK, FRONT
    }

    public enum BarcodeFormat {
        CODE_128, CODE_39, CODE_93, CODABAR, EAN_13, EAN_8, ITF, UPC_A, UPC_E, QR_CODE, AZTEC, DATA_MATRIX, PDF417
    }

    public enum ResultType {
        SCAN, TYPE
    }

    public enum CodeType {
        QR, BARCODE, ALL
    }

    public enum ResultStatus {
        //If the data is received by the scanner.
        RESULT,
        //If the scanner was closed by the user.
        CANCEL,
        //If the time is exceeded.
        TIMEOUT,
        //If the back button was pressed.
        BACK,
        //When error occurred on opening the scanner.
        FAILED,
        //If the scanner was already opened.
        ALREADY_OPENED,
        //If the camera permission is not granted.
        PERMISSION_NOT_GRANTED,
        //If the intent to open an external scanner did fail.
        EXTERNAL_SCANNER_MISSING
    }
}
