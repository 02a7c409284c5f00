package com.Renrivo.android.chayns.calls.data.push;

/** The alert part of a push message. */
public class JsonPushAPSModel {
    private String alert;
    private int badge = -1;
    private String category;
    private String sound;

    public String getAlert() { return alert; }

    public void setAlert(String alert) { this.alert = alert; }

    public int getBadge() { return badge; }

    public String getCategory() { return category; }

    /** The name of the sound the push plays (a raw resource of the app). */
    public String getSound() { return sound; }
}
