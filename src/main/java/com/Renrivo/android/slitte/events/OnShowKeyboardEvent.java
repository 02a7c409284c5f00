package com.Renrivo.android.slitte.events;

/** Posted when the soft keyboard is shown or hidden; {@code value} is the bottom margin to apply while it shows. */
public class OnShowKeyboardEvent {
    private final boolean showing;
    private final int value;

    public OnShowKeyboardEvent(boolean showing, int value) {
        this.showing = showing;
        this.value = value;
    }

    public boolean isShowing() {
        return showing;
    }

    public int getValue() {
        return value;
    }
}
