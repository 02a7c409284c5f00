package com.Renrivo.android.slitte.data;

/** Holds the app's ad data for the running process; dropped on a full reset. */
public final class AdDataHolder {
    private static AdDataHolder INSTANCE;

    private AdDataHolder() {
    }

    public static synchronized AdDataHolder getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = new AdDataHolder();
        }
        return INSTANCE;
    }

    public void clearINSTANCE() {
        INSTANCE = null;
    }
}
