/*
 * Watches one NFC card for as long as it stays on the reader and reports its presence through the
 * EventBus. The incoming intent wraps the original NFC discovery intent; the card's RFID is read
 * from it first by NFCManager. The tag is then connected as NdefFormatable, or as Ndef if that
 * tech is absent. One OnNFCCardRecognitionEvent is posted with the connection state, and
 * isConnected is polled every interval milliseconds. When the card leaves or an error occurs, a
 * final event with false is posted and the tech is closed.
 */
package com.Renrivo.android.slitte.service;

import android.app.IntentService;
import android.content.Intent;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;

import java.io.IOException;

import com.Renrivo.android.slitte.events.OnNFCCardRecognitionEvent;
import com.Renrivo.android.slitte.manager.NFCManager;
import com.Renrivo.android.slitte.utils.events.EventBus;

/**
 * polls if provided NFC token is available or not
 */
public class NFCRecognitionCheckService extends IntentService {

	/**
	 * Key of the wrapped NFC discovery intent, which carries the Tag under the standard NFC tag
	 * extra.
	 */
	public static final String INTENT_EXTRA_NFC_DATA = "INTENT_EXTRA_NFC_DATA";
	public static final String INTENT_EXTRA_VIBRATE = "INTENT_EXTRA_VIBRATE";
	public static final String INTENT_EXTRA_INTERVAL = "INTENT_EXTRA_INTERVAL";

 	public NFCRecognitionCheckService() {
		super("NFCRecognitionCheckService");
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent.hasExtra(INTENT_EXTRA_NFC_DATA)) {
			Intent data = intent.getParcelableExtra(INTENT_EXTRA_NFC_DATA);
			if (data != null) {
				// Vibration and poll interval default to true and 200 ms when their extras are
				// absent.
				boolean vibrate = true;
				if (intent.hasExtra(INTENT_EXTRA_VIBRATE)){
					vibrate = intent.getBooleanExtra(INTENT_EXTRA_VIBRATE, true);
				}
				int interval = 200;
				if (intent.hasExtra(INTENT_EXTRA_INTERVAL)){
					interval = intent.getIntExtra(INTENT_EXTRA_INTERVAL, 200);
				}
				String rfidString;
				try {
					// Any failure while reading the RFID ends handling before the tag is touched,
					// so no event is posted.
					rfidString = NFCManager.getInstance().getRFID(data, vibrate);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				Tag tag = data.getParcelableExtra("android.nfc.extra.TAG");
				if (tag != null){
					// NdefFormatable is tried first, and Ndef only when the tag does not offer it;
					// a tag with neither gets no connection and no events.
					NdefFormatable ndef = NdefFormatable.get(tag);
					if (ndef != null) {
						try {
							ndef.connect();
							EventBus.getInstance().post(new OnNFCCardRecognitionEvent(rfidString, ndef.isConnected()));

							// This blocks the IntentService worker thread until the card is
							// removed, so later intents queue behind this one.
							while (ndef.isConnected()) {
								try {
									Thread.sleep(interval);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}

							EventBus.getInstance().post(new OnNFCCardRecognitionEvent(rfidString, false));
						} catch (Exception e) {
							e.printStackTrace();
							// The false event is also posted on failure, so listeners always get a
							// closing event once a connection was attempted.
							EventBus.getInstance().post(new OnNFCCardRecognitionEvent(rfidString, false));
						} finally {
							try {
								ndef.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					} else {
						Ndef ndefTech = Ndef.get(tag);
						if (ndefTech != null) {
							try {
								ndefTech.connect();
								EventBus.getInstance().post(new OnNFCCardRecognitionEvent(rfidString, ndefTech.isConnected()));

								while (ndefTech.isConnected()) {
									try {
										Thread.sleep(interval);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}

								EventBus.getInstance().post(new OnNFCCardRecognitionEvent(rfidString, false));
							} catch (Exception e) {
								e.printStackTrace();
								EventBus.getInstance().post(new OnNFCCardRecognitionEvent(rfidString, false));
							} finally {
								try {
									ndefTech.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
			}
		}
	}
}
