package com.Renrivo.android.slitte.events;

/** Posted when the user presses back, so open web dialogs can close first. */
public class OnBackPressedEvent {
    public OnBackPressedEvent() {
    }
}
