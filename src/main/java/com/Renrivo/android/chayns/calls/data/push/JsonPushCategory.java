package com.Renrivo.android.chayns.calls.data.push;

/** A push category with its buttons. */
public class JsonPushCategory {
    private String id;
    private JsonPushCategoryButton[] buttons;

    public String getId() { return id; }

    public JsonPushCategoryButton[] getButtons() { return buttons; }

    public static class JsonPushCategoryButton {
        private int id;
        private String text;

        public int getId() { return id; }

        public String getText() { return text; }
    }
}
