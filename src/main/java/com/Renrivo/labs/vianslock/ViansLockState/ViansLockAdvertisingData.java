package com.renrivo.labs.vianslock.ViansLockState;

/** What a lock's advertising tells: whether it waits for pairing. */
public class ViansLockAdvertisingData {
    private final boolean inPairingMode;

    public ViansLockAdvertisingData(boolean inPairingMode) {
        this.inPairingMode = inPairingMode;
    }

    public boolean isInPairingMode() {
        return inPairingMode;
    }
}
