package com.Renrivo.android.slitte.manager;

import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.Renrivo.android.slitte.SlitteApp;

import java.util.Locale;

/** Reads the RFID (the tag's id) from an NFC intent. */
public class NFCManager {
    private static final long VIBRATION_MS = 150;
    private static NFCManager INSTANCE;

    public static synchronized NFCManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new NFCManager();
        }
        return INSTANCE;
    }

    /** The tag id as upper-case hex digits, in the order the tag sends them; null without a tag. */
    public String getRFID(Intent intent, boolean vibrate) {
        byte[] id = intent == null ? null : intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
        if (id == null) {
            return null;
        }
        StringBuilder rfid = new StringBuilder();
        for (byte b : id) {
            rfid.append(String.format(Locale.ROOT, "%02X", b & 0xFF));
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) SlitteApp.Companion.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(VibrationEffect.createOneShot(VIBRATION_MS, VibrationEffect.DEFAULT_AMPLITUDE));
            }
        }
        return rfid.toString();
    }
}
