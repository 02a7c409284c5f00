package com.Renrivo.android.slitte.events;

/** Posted when the tapps are loaded and the main activity can be started. */
public class OnStartSlitteActivityEvent {
    public OnStartSlitteActivityEvent() {
    }
}
