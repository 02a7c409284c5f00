package com.Renrivo.android.slitte.events;

/** Asks to open the photo album with the given id or name. */
public class OnSelectAlbumEvent {
    private final String album;

    public OnSelectAlbumEvent(String album) {
        this.album = album;
    }

    public String getAlbum() {
        return album;
    }
}
