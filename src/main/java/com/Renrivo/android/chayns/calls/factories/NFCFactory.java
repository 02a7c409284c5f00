/*
 * Declares NFC services: checks for availability and for being enabled, switching NFC on and off,
 * card recognition at an interval, and scans for a person id or an RFID value. Both scans deliver
 * their result as a string through a callback.
 */
package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.action.general.NFCScanCardRecognitionCall;
import com.Renrivo.android.chayns.calls.data.Callback;

public interface NFCFactory {
    boolean isNFCAvailable();

    boolean isNFCEnabled();

    void enableNFC();

    void disableNFC();

    void registerNFCRecognition(int recognitionInterval, boolean vibrate, String silentDisconnectCallback,
                                Callback<NFCScanCardRecognitionCall.NFCRecognitionModel> callback);

    void scanNFCPersonId(Callback<String> callback);

    void scanNFCRfid(Callback<String> callback, int[] readerType);
}
