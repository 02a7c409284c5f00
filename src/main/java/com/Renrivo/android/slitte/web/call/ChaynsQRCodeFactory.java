/*
 * Routes chayns QR and barcode calls to the app's screens. Showing a code opens BarcodeActivity or
 * PayByAppCardActivity, and generating a code returns a 512 by 512 base64 image. Scanning drives
 * the SlitteActivity sliding scanner, a shared transparency scanner dialog, or CameraActivity
 * started for a result. Most scan paths act only when webView.getActivity() is a SlitteActivity
 * and otherwise return quietly. Scan results reach callers through a callback stored on the web
 * view under QR_CODE_ADVANCED rather than through a return value.
 */
package com.Renrivo.android.slitte.web.call;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.Renrivo.android.barcode.activities.CameraActivity;
import com.Renrivo.android.barcode.core.BarcodeUtils;
import com.Renrivo.android.chayns.calls.action.general.GetQrScanConnectionCall;
import com.Renrivo.android.chayns.calls.action.general.QRScanCall;
import com.Renrivo.android.chayns.calls.action.general.SlidingQRScanCall;
import com.Renrivo.android.chayns.calls.action.general.TransparencyBarcodeScanCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.factories.QRCodeFactory;
import com.Renrivo.android.slitte.BarcodeActivity;
import com.Renrivo.android.slitte.PayByAppCardActivity;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.qrscanner.TransparencyBarcodeScannerDialog;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.IChaynsWebView;

public class ChaynsQRCodeFactory implements QRCodeFactory {

    private static final String BROADCAST_FINISH_ACTIVITY = "BROADCAST_FINISH_CAMERA_ACTIVITY";
    /**
     * The dialog is obtained once from getInstance() and reused for every transparency scan call
     * made through this factory.
     */
    private final TransparencyBarcodeScannerDialog transparencyBarcodeScannerDialog;

    private IChaynsWebView webView;

    public ChaynsQRCodeFactory(IChaynsWebView webView) {
        this.webView = webView;
        this.transparencyBarcodeScannerDialog = TransparencyBarcodeScannerDialog.getInstance();
    }

    @Override
    public void showQRCode(String data) {
        // The intent is built with the application context but started from the web view's
        // activity, and the raw data travels as an extra for BarcodeActivity to render.
        Intent i = new Intent(SlitteApp.Companion.getAppContext(), BarcodeActivity.class);
        i.putExtra(BarcodeActivity.INTENT_QR_CODE_DATA, data);
        webView.getActivity().startActivity(i);
    }

    @Override
    public void generateQRCode(String data, Callback<String> callback) {
        // Encoding runs on the calling thread at a fixed 512 by 512 size, and the base64 string
        // goes straight to the callback.
        callback.callback(BarcodeUtils.createQRCodeBase64(data, 512, 512));
    }

    @Override
    public void showOPMQRCode() {
        // Logged-out users and a detached web view both get no screen and no error. Otherwise
        // PayByAppCardActivity is opened with the INTENT_PBA_CREATE action.
        if (!LoginManager.Companion.getInstance().isLoggedIn()) {
            return;
        }
        if (webView.getActivity() == null) {
            return;
        }
        Intent intent = new Intent(webView.getActivity(), PayByAppCardActivity.class);
        intent.setAction("INTENT_PBA_CREATE");
        webView.getActivity().startActivity(intent);
    }

    @Override
    public void openSlidingQRScanner(boolean close, Object options) {
        // instanceof is false for null, so this check also covers a web view with no activity.
        if (!(webView.getActivity() instanceof SlitteActivity)) {
            return;
        }
        if (close) {
            ((SlitteActivity) webView.getActivity()).closeSlidingQRScanner(true);
        } else {
            ((SlitteActivity) webView.getActivity()).openSlidingQRScanner(null, null, options);
        }
    }

    @Override
    public void transparencyBarcodeScan(QRScanCall.CameraType cameraType, Callback<TransparencyBarcodeScanCall.TransparencyBarcodeScanResponse> callback, boolean close, boolean scan, QRScanCall.CodeType codeType, int[] types) {
        // A null callback ends the call before any camera work, including a close request.
        if (callback == null) {
            return;
        }
        if (webView.getActivity() instanceof SlitteActivity) {
            SlitteActivity activity = (SlitteActivity) webView.getActivity();
            // All dialog camera operations are posted to the UI thread of the hosting activity.
            activity.runOnUiThread(() -> {
                if (close) {
                    transparencyBarcodeScannerDialog.stopCameraPreview();
                    transparencyBarcodeScannerDialog.stashCameraPreview(false);
                } else {
                    try {
                        // Any running preview is stopped before restarting, so repeated calls
                        // restart with the new options. The front camera is chosen only when
                        // cameraType is FRONT. Exceptions are printed and swallowed, so the
                        // callback is not told about a failed start.
                        transparencyBarcodeScannerDialog.stopCameraPreview();
                        transparencyBarcodeScannerDialog.startCameraPreview(activity, callback, codeType, types, scan, cameraType == QRScanCall.CameraType.FRONT, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Returns without invoking the callback, so the caller receives no connection status.
     */
    @Override
    public void checkConnectedQrCodeScanner(Callback<GetQrScanConnectionCall.ExternalQRScannerConnectedResponse> callback) {
    }

    @Override
    public void detectQRCode(Callback<QRScanCall.QRScanCallResponse> callback, String id) {
    }

    @Override
    public void slidingScanQRCode(SlidingQRScanCall.CameraType cameraTyp, Callback<QRScanCall.QRScanCallResponse> callback, boolean scan, boolean scanBitmap) {
    }

    @Override
    public void hiddenQRScan(boolean close, QRScanCall.CameraType cameraType, Callback<String> callback) {
    }

    @Override
    public void scanQRCode(QRScanCall.CameraType cameraType, Callback<QRScanCall.QRScanCallResponse> callback, int closeType, boolean close, boolean scan, boolean drawClick, String enterLocation, String exitLocation, boolean isTracking, boolean trackingLocation, boolean shareCompany, String extendedId, QRScanCall.CodeType codeType, int[] types) {
        // Closing sends the finish broadcast when the sliding scanner is disabled, and otherwise
        // closes the sliding scanner on a SlitteActivity.
        if (close) {
            String action = "BROADCAST_FINISH_CAMERA_ACTIVITY";
            if (!SlitteApp.Companion.isEnableSlidingQrScanner()) {
                webView.getActivity().sendBroadcast(new Intent(action));
            } else {

                if (webView.getActivity() instanceof SlitteActivity) {
                    ((SlitteActivity) webView.getActivity()).closeSlidingQRScanner(true);
                }
            }
        } else {

            if (SlitteApp.Companion.isEnableSlidingQrScanner()) {
                // The caller's callback is stored under QR_CODE_ADVANCED before the scanner opens,
                // so a result can be delivered back to it.
                webView.setCallback(ChaynsWebViewCallback.QR_CODE_ADVANCED, (IValueCallback<QRScanCall.QRScanCallResponse>) callback::callback);
                Bundle options = new Bundle();
                // The front-camera flag is set only for the CameraType at ordinal 2, and any other
                // value leaves it out of the bundle.
                if (cameraType.ordinal() == 2) {
                    options.putBoolean("INTENT_EXTRA_FRONT_CAMERA", true);
                }

                if (trackingLocation) {
                    options.putBoolean("INTENT_EXTRA_GEOLOCATION", true);
                }
                // Options are registered with the activity before the scanner is opened with
                // codeType and types.
                if (webView.getActivity() instanceof SlitteActivity) {
                    ((SlitteActivity) webView.getActivity()).registerSlidingQRScanner(options);
                    ((SlitteActivity) webView.getActivity()).openSlidingQRScanner(codeType, types);
                }
            } else {
                if (webView.getActivity() instanceof SlitteActivity) {
                    if (SlitteApp.Companion.isEnableSlidingQrScanner()) {
                        ((SlitteActivity) webView.getActivity()).showSlidingQRScanner();
                    }
                }
                // Registering the callback, building options and starting CameraActivity all run
                // on the main looper 200 ms after this call returns.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    webView.setCallback(ChaynsWebViewCallback.QR_CODE_ADVANCED, (IValueCallback<QRScanCall.QRScanCallResponse>) callback::callback);
                    Bundle options = new Bundle();
                    if (cameraType.ordinal() == 2) {
                        options.putBoolean("INTENT_EXTRA_FRONT_CAMERA", true);
                    }

                    if (trackingLocation) {
                        options.putBoolean("INTENT_EXTRA_GEOLOCATION", true);
                    }
                    // The activity is read when the delayed task runs, not at call time, and the
                    // result comes back through onActivityResult under REQUEST_IMAGE_CAPTURE.
                    webView.getActivity().startActivityForResult(new Intent(webView.getActivity(), CameraActivity.class).putExtras(options), CameraActivity.REQUEST_IMAGE_CAPTURE);

                }, 200);
            }
        }
    }

}
