package com.Renrivo.android.slitte.events;

/** Posted when the app's background video was updated; {@code available} tells whether one is there now. */
public class OnAppBackgroundUpdate {
    private final boolean available;

    public OnAppBackgroundUpdate(boolean available) {
        this.available = available;
    }

    public boolean isAvailable() {
        return available;
    }
}
