/*
 * Connects NFC calls from the web view to the device adapter and the app's event bus. Enabling and
 * disabling are broadcast as OnNFCEvent, while scan results come back through callbacks stored on
 * the web view under NFC_RECOGNITION, NFC_PERSONID and NFC_RFID. The person-id and RFID scans
 * exclude each other: registering one removes the other's callback. disableNFC clears all three
 * callbacks together with the silent-disconnect callback.
 */
package com.Renrivo.android.slitte.web.call;

import android.nfc.NfcAdapter;

import com.Renrivo.android.chayns.calls.action.general.NFCScanCardRecognitionCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.factories.NFCFactory;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.events.OnNFCCardRecognitionEvent;
import com.Renrivo.android.slitte.events.OnNFCEvent;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.IChaynsWebView;

public class ChaynsNFCFactory implements NFCFactory {

    private IChaynsWebView webView;

    public ChaynsNFCFactory(IChaynsWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean isNFCAvailable() {
        // Checks whether the device supports NFC, using the application context, so it works
        // without an activity.
        return StaticMethods.isNFCCompatible(SlitteApp.Companion.getAppContext());
    }

    @Override
    public boolean isNFCEnabled() {
        // Enabled only when the hardware check passes, an adapter exists and it is switched on;
        // every other case returns false.
        if (isNFCAvailable()) {
            final NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(webView.getActivity());
            if (nfcAdapter != null && nfcAdapter.isEnabled()) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void enableNFC() {
        EventBus.getInstance().post(new OnNFCEvent(true));
    }

    @Override
    public void disableNFC() {
        EventBus.getInstance().post(new OnNFCEvent(false));

        webView.setNFCSilentDisconnectCallback(null);

        webView.removeCallback(ChaynsWebViewCallback.NFC_RECOGNITION);
        webView.removeCallback(ChaynsWebViewCallback.NFC_PERSONID);
        webView.removeCallback(ChaynsWebViewCallback.NFC_RFID);
    }

    @Override
    public void registerNFCRecognition(int recognitionInterval, boolean vibrate, String silentDisconnectCallback, final Callback<NFCScanCardRecognitionCall.NFCRecognitionModel> callback) {
        try {
            // Clears the NDEF push message for the activity before recognition starts. Any
            // exception is printed and registration goes on.
            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(webView.getActivity());
            if (nfcAdapter != null) {
                nfcAdapter.setNdefPushMessage(null, webView.getActivity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The interval, vibration flag and disconnect callback name are set on the web view before
        // the result callback is stored.
        webView.setNFCRecognitionInterval(recognitionInterval);

        webView.setNFCRecognitionVibrate(vibrate);

        webView.setNFCSilentDisconnectCallback(silentDisconnectCallback);

        webView.setCallback(ChaynsWebViewCallback.NFC_RECOGNITION, new IValueCallback<OnNFCCardRecognitionEvent>() {
            @Override
            public void callback(OnNFCCardRecognitionEvent value) {
                // A null event is passed on as null; otherwise the card's RFID and its connected
                // flag are sent.
                if (value != null) {
                    callback.callback(new NFCScanCardRecognitionCall.NFCRecognitionModel(value.getRfid(), value.isConnected()));
                } else {
                    callback.callback(null);
                }
            }
        });
    }

    @Override
    public void scanNFCPersonId(final Callback<String> callback) {
        webView.setCallback(ChaynsWebViewCallback.NFC_PERSONID, new IValueCallback<String>() {
            @Override
            public void callback(String value) {
                callback.callback(value);
            }
        });

        // Removes any pending RFID scan, so only a person-id scan can answer.
        webView.removeCallback(ChaynsWebViewCallback.NFC_RFID);
    }

    @Override
    public void scanNFCRfid(final Callback<String> callback, int[] readerType) {
        webView.setCallback(ChaynsWebViewCallback.NFC_RFID, new IValueCallback<String>() {
            @Override
            public void callback(String value) {
                callback.callback(value);
            }
        });

        // Removes any pending person-id scan, so only an RFID scan can answer.
        webView.removeCallback(ChaynsWebViewCallback.NFC_PERSONID);
    }

}
