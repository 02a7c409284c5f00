package com.Renrivo.android.chayns.calls.data.push;

/** A push message as handed to a page: the message, its category, the chosen action and input. */
public class JsonPushEventModel {
    private Object push;
    private JsonPushCategory category;
    private int actionId;
    private String value;

    public void setPush(Object push) { this.push = push; }

    public void setCategory(JsonPushCategory category) { this.category = category; }

    public void setActionId(int actionId) { this.actionId = actionId; }

    public void setValue(String value) { this.value = value; }
}
