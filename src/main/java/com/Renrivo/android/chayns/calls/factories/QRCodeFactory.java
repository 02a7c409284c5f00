/*
 * Declares QR and barcode operations: scanning with a full, sliding, hidden or transparent camera
 * view, detection on given input, generating and showing codes, and checking for an external
 * scanner. Scan results arrive through typed Callbacks. openSlidingQRScanner is the exception and
 * takes its callback as an untyped Object.
 */
package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.action.general.GetQrScanConnectionCall;
import com.Renrivo.android.chayns.calls.action.general.QRScanCall;
import com.Renrivo.android.chayns.calls.action.general.SlidingQRScanCall;
import com.Renrivo.android.chayns.calls.action.general.TransparencyBarcodeScanCall;
import com.Renrivo.android.chayns.calls.data.Callback;

public interface QRCodeFactory {

    /**
     * The callback parameter is an Object, not a Callback, so its expected type is left to the
     * implementation.
     */
    void openSlidingQRScanner(boolean closeKeyboard, Object callback);

    void slidingScanQRCode(SlidingQRScanCall.CameraType cameraType, Callback<QRScanCall.QRScanCallResponse> callback,
                           boolean scan, boolean scanBitmap);

    void showOPMQRCode();

    void detectQRCode(Callback<QRScanCall.QRScanCallResponse> callback, String detection);

    /**
     * Takes the most options of any method here. The timeout is an int, the name lists are single
     * strings, and formats is an int array used alongside codeType.
     */
    void scanQRCode(QRScanCall.CameraType cameraType, Callback<QRScanCall.QRScanCallResponse> callback,
                    int timeout, boolean enableBTSearch,
                    boolean playInputSound, boolean searchPeripherals,
                    String peripheralNameList, String APNameList, boolean ClosePreviousCameras,
                    boolean torch, boolean hidden,String hiddenLabelContent,
                    QRScanCall.CodeType codeType,int[] formats);

    void generateQRCode(String content, Callback<String> callback);

    /**
     * Reports the scan result as a plain String, unlike the QRScanCallResponse used by the other
     * scan methods.
     */
    void hiddenQRScan(boolean hidden, QRScanCall.CameraType cameraType, Callback<String> callback);

    void showQRCode(String generatedString);

    void transparencyBarcodeScan(QRScanCall.CameraType cameraType,
                                 Callback<TransparencyBarcodeScanCall.TransparencyBarcodeScanResponse> callback,
                                 boolean close, boolean scan, QRScanCall.CodeType codeType,
                                 int[] formats);

    /**
     * Answers whether an external QR scanner is connected through
     * ExternalQRScannerConnectedResponse.
     */
    void checkConnectedQrCodeScanner(Callback<GetQrScanConnectionCall.ExternalQRScannerConnectedResponse> callback);
}
