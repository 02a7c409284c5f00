package com.Renrivo.android.slitte.widgets.dialogs.models;

import org.json.JSONObject;

/**
 * One entry of a native select dialog.
 */
public class ChaynsSelectDialogListItem {
    private final String iconURL;
    private final String iconColor;
    private final String key;
    private final String value;
    private final boolean selected;
    private JSONObject fbJSONObject;
    private JSONObject jsonObject;

    public ChaynsSelectDialogListItem(String iconURL, String iconColor, String key, String value, boolean selected) {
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
    public JSONObject getFBJSONObject() { return fbJSONObject; }
    public void setFBJSONObject(JSONObject fbJSONObject) { this.fbJSONObject = fbJSONObject; }
    public JSONObject getJSONObject() { return jsonObject; }
    public void setJSONObject(JSONObject jsonObject) { this.jsonObject = jsonObject; }
}
