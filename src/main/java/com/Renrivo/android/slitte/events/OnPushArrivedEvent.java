package com.Renrivo.android.slitte.events;

/** Posted when a push message arrived; {@code payload} is its JSON. */
public class OnPushArrivedEvent {
    private final String payload;

    public OnPushArrivedEvent(String payload) {
        this.payload = payload;
    }

    public String getPayload() {
        return payload;
    }
}
