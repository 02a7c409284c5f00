/*
 * Holds a push category as it is read into fields that have no setters: its id, a text-input value
 * and its buttons, where each button has a numeric id, a title and an active-mode flag.
 */
package com.Renrivo.android.chayns.calls.data.push;

/** A push category with its buttons. */
public class JsonPushCategory {
    private String id;
    private String textInput;
    private JsonPushCategoryButton[] buttons;

    public String getId() { return id; }

    public String getTextInput() { return textInput; }

    public JsonPushCategoryButton[] getButtons() { return buttons; }

    public static class JsonPushCategoryButton {
        private int id;
        private String title;
        private boolean activeMode;

        public int getId() { return id; }

        public String getTitle() { return title; }

        public boolean isActiveMode() { return activeMode; }
    }
}
