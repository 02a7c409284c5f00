package com.Renrivo.android.slitte.events;

/** Posted when the mail server the app talks to was changed. */
public class OnDavidServerChangedEvent {
    public OnDavidServerChangedEvent() {
    }
}
