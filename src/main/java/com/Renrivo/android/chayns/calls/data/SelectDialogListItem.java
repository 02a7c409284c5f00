package com.Renrivo.android.chayns.calls.data;

/** An entry of a select dialog, as the page sends it and as the selection is answered. */
public class SelectDialogListItem {
    private String iconURL;
    private String iconColor;
    private String key;
    private String value;
    private boolean selected;
    private Object fbJSONObject;
    private Object jsonObject;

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

    public void setFBJSONObject(Object fbJSONObject) { this.fbJSONObject = fbJSONObject; }

    public void setJSONObject(Object jsonObject) { this.jsonObject = jsonObject; }
}
