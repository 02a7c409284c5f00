package com.Renrivo.android.chayns.api.models;

/** What is shown beside a tapp's name (e.g. a count). */
public class Suffix {
    private int tappId;
    private Integer type;
    private View text;

    public int getTappId() { return tappId; }

    public Integer getType() { return type; }

    public View getText() { return text; }
}
