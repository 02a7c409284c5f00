package com.Renrivo.android.chayns.api.models;

/** A button of a push category; in active mode, pressing it opens the app. */
public class PushCategoryButton {
    private int id;
    private String title;
    private boolean activeMode;

    public int getId() { return id; }

    public String getTitle() { return title; }

    public boolean isActiveMode() { return activeMode; }
}
