package com.Renrivo.android.chayns.api.models;

/** A site's title video, with its change timestamp. */
public class Video {
    private String url;
    private int timestamp;

    public String getUrl() { return url; }

    public int getTimestamp() { return timestamp; }
}
