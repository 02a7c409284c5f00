/*
 * Carries the site and tapp part of a push message: uid, location, site and tapp ids, a url, an
 * action list and an image given by a url and an integer type. Location, site and tapp ids and the
 * actions can be replaced through setters, while uid, url and image can only be read.
 */
package com.Renrivo.android.chayns.calls.data.push;

/** The site/tapp part of a push message. */
public class JsonPushTp1Model {
    private String uid;
    private String locationId;
    private String siteId;
    private String tappId;
    private String url;
    private JsonPushAModel[] actions;
    private JsonPushTp1Icon image;

    public String getUid() { return uid; }

    public String getLocationId() { return locationId; }

    public void setLocationId(String locationId) { this.locationId = locationId; }

    public String getSiteId() { return siteId; }

    public void setSiteId(String siteId) { this.siteId = siteId; }

    public String getTappId() { return tappId; }

    public void setTappId(String tappId) { this.tappId = tappId; }

    public String getUrl() { return url; }

    /**
     * Returns the array it holds, so a caller that changes its elements changes this model.
     */
    public JsonPushAModel[] getActions() { return actions; }

    public void setActions(JsonPushAModel[] actions) { this.actions = actions; }

    public JsonPushTp1Icon getImage() { return image; }

    public static class JsonPushTp1Icon {
        private String url;
        private int type;

        public String getUrl() { return url; }

        public int getType() { return type; }
    }
}
