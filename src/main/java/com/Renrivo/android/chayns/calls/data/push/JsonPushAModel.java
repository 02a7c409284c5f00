/*
 * Describes one push message action. Its type and button id can be set and read, while the URL,
 * site id and tapp id have getters only.
 */
package com.Renrivo.android.chayns.calls.data.push;

/** An action (button) of a push message. */
public class JsonPushAModel {
    private int actionType;
    private int buttonId;
    private String url;
    /**
     * Site and tapp ids are held as strings here, not numbers.
     */
    private String siteId;
    private String tappId;

    public int getActionType() { return actionType; }

    public void setActionType(int actionType) { this.actionType = actionType; }

    public int getButtonId() { return buttonId; }

    public void setButtonId(int buttonId) { this.buttonId = buttonId; }

    public String getUrl() { return url; }

    public String getSiteId() { return siteId; }

    public String getTappId() { return tappId; }
}
