package com.Renrivo.android.chayns.calls.data;

/** The state of the app's Bluetooth LE server, answered to a page. */
public class BleServerResponse {
    private int bleStatus;

    public void setBleStatus(int bleStatus) {
        this.bleStatus = bleStatus;
    }
}
