package com.Renrivo.android.slitte.events;

/** Posted after the user logged out. */
public class OnLoggedOutEvent {
    public OnLoggedOutEvent() {
    }
}
