package com.Renrivo.android.chayns.api.models;

import java.util.ArrayList;

/** A category of push messages with its buttons. */
public class PushCategory {
    private String id;
    private String textInput;
    private ArrayList<PushCategoryButton> buttons;

    public String getId() { return id; }

    /** The hint of the direct-reply input, if the category has one. */
    public String getTextInput() { return textInput; }

    public ArrayList<PushCategoryButton> getButtons() { return buttons; }
}
