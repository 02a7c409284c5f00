package com.Renrivo.android.chayns.api.models;

/** A user group the user belongs to. */
public class UACGroup {
    private int id;
    private String name;

    public int getId() { return id; }

    public String getName() { return name; }
}
