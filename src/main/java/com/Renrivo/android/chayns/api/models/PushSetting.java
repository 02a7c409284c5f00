package com.Renrivo.android.chayns.api.models;

/** The user's choice for one push type. */
public class PushSetting {
    private int id;
    private boolean display;

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public boolean isDisplay() { return display; }

    public void setDisplay(boolean display) { this.display = display; }
}
