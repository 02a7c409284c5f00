package com.Renrivo.android.chayns.api.models;

/** What is shown beside a tapp's name (e.g. a count). */
public class Suffix {
    private Integer type;
    private View text;

    public Integer getType() { return type; }

    public View getText() { return text; }
}
