package com.Renrivo.android.chayns.api.models;

/** A font of a site's design. */
public class Font {
    private int id;
    private String name;

    public int getId() { return id; }
}
