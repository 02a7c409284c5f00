package com.Renrivo.android.chayns.api.models;

/** Whether the user gets pushes of one site, with what the server tells of the site (id, name, icon, colours). */
public class MyChaynsPushContents {
    private String siteId;
    private int locationId;
    private boolean enabled;
    private String name;
    private String iconUrl;
    private String color;
    private int colorMode;

    public int getLocationId() { return locationId; }

    public String getName() { return name; }

    public String getIconUrl() { return iconUrl; }

    public String getColor() { return color; }

    public int getColorMode() { return colorMode; }

    public String getSiteId() { return siteId; }

    public void setSiteId(String siteId) { this.siteId = siteId; }

    public boolean isEnabled() { return enabled; }

    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public void setLocationId(int locationId) { this.locationId = locationId; }
}
