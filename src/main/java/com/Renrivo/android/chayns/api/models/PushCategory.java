package com.Renrivo.android.chayns.api.models;

import java.util.ArrayList;

/** A category of push messages with its buttons. */
public class PushCategory {
    private String id;
    private ArrayList<PushCategoryButton> buttons;

    public String getId() { return id; }

    public ArrayList<PushCategoryButton> getButtons() { return buttons; }
}
