package com.Renrivo.android.chayns.calls.data;

/** The device's push token, answered to a page. */
public class PushTokenInformation {
    private String token;
    private String deviceId;

    public PushTokenInformation(String token, String deviceId) {
        this.token = token;
        this.deviceId = deviceId;
    }
}
