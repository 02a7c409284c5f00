package com.Renrivo.android.slitte.events;

/** Posted by the NFC recognition check with the card's RFID and whether the card is still connected. */
public class OnNFCCardRecognitionEvent {
    private final String rfid;
    private final boolean connected;

    public OnNFCCardRecognitionEvent(String rfid, boolean connected) {
        this.rfid = rfid;
        this.connected = connected;
    }

    public String getRfid() {
        return rfid;
    }

    public boolean isConnected() {
        return connected;
    }
}
