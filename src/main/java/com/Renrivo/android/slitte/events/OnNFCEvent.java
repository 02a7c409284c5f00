package com.Renrivo.android.slitte.events;

/** Asks the visible web activity to switch NFC reading on or off. */
public class OnNFCEvent {
    private final boolean activate;

    public OnNFCEvent(boolean activate) {
        this.activate = activate;
    }

    public boolean isActivate() {
        return activate;
    }
}
