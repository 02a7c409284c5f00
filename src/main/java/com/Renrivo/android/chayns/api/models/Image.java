package com.Renrivo.android.chayns.api.models;

/** An image of a site, a tapp or a user, with its change timestamp. */
public class Image {
    private String url;
    private int timestamp;

    public String getUrl() { return url; }

    public int getTimestamp() { return timestamp; }
}
