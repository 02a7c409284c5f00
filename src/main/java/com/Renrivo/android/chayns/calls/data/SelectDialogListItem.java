package com.Renrivo.android.chayns.calls.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.json.JSONObject;

/** An entry of a select dialog, as the page sends it and as the selection is answered. */
public class SelectDialogListItem {
    private String iconURL;
    private String iconColor;
    private String key;
    private String value;
    private boolean selected;
    private JsonElement fbJSONObject;
    private JsonElement jsonObject;

    public SelectDialogListItem(String iconURL, String iconColor, String key, String value, boolean selected) {
        this.iconURL = iconURL;
        this.iconColor = iconColor;
        this.key = key;
        this.value = value;
        this.selected = selected;
    }

    public String getIconURL() { return iconURL; }

    public String getIconColor() { return iconColor; }

    public String getKey() { return key; }

    public String getValue() { return value; }

    public boolean isSelected() { return selected; }

    /** Kept as JSON so that the page receives the object itself. */
    public void setFBJSONObject(JSONObject fbJSONObject) { this.fbJSONObject = toJson(fbJSONObject); }

    public void setJSONObject(JSONObject jsonObject) { this.jsonObject = toJson(jsonObject); }

    private static JsonElement toJson(JSONObject object) {
        return object != null ? JsonParser.parseString(object.toString()) : null;
    }
}
