package com.Renrivo.android.slitte.events;

/** Posted when a web dialog is shown or dismissed. */
public class OnShowWebDialogEvent {
    private final boolean shown;

    public OnShowWebDialogEvent(boolean shown) {
        this.shown = shown;
    }

    public boolean isShown() {
        return shown;
    }
}
