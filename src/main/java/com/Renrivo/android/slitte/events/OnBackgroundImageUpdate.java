package com.Renrivo.android.slitte.events;

/** Posted when the site's background image (or, with {@code video}, its background video) was updated. */
public class OnBackgroundImageUpdate {
    private final boolean video;

    public OnBackgroundImageUpdate() {
        this(false);
    }

    public OnBackgroundImageUpdate(boolean video) {
        this.video = video;
    }

    public boolean isVideo() {
        return video;
    }
}
