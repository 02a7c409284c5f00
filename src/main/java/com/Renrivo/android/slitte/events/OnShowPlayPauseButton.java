package com.Renrivo.android.slitte.events;

/** Asks to show or hide the audio play/pause button. */
public class OnShowPlayPauseButton {
    private final boolean show;

    public OnShowPlayPauseButton(boolean show) {
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }
}
