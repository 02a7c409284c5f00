package com.Renrivo.android.slitte.network.events;

/** Posted when the user's image (and with it the user's QR image) changed. */
public class OnUserImageChanged {
    private final boolean userImageChanged;
    private final boolean qrImageChanged;

    public OnUserImageChanged() {
        this(true, false);
    }

    public OnUserImageChanged(boolean userImageChanged, boolean qrImageChanged) {
        this.userImageChanged = userImageChanged;
        this.qrImageChanged = qrImageChanged;
    }

    public boolean isUserImageChanged() {
        return userImageChanged;
    }

    public boolean isQrImageChanged() {
        return qrImageChanged;
    }
}
