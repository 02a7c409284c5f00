package com.Renrivo.android.slitte.events;

/** Posted when the Google API client could not connect. */
public class OnGoogleApiClientConnectionFailed {
    private final int errorCode;

    public OnGoogleApiClientConnectionFailed(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
