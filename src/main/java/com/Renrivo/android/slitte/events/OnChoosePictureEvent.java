package com.Renrivo.android.slitte.events;

/** Posted when a picture the page asked for was uploaded; {@code url} is null when it failed or was cancelled. */
public class OnChoosePictureEvent {
    private final String url;

    public OnChoosePictureEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
