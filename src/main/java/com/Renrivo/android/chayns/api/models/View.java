package com.Renrivo.android.chayns.api.models;

/** A text shown beside a tapp (its suffix). */
public class View {
    private String value;

    public String getValue() { return value; }
}
