package com.Renrivo.android.chayns.api.models;

/** A tapp's cover image. */
public class Cover {
    private String url;
    private int timestamp;
}
