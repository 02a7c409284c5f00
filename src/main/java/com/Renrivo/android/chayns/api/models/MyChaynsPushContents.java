package com.Renrivo.android.chayns.api.models;

/** Whether the user gets pushes of one site. */
public class MyChaynsPushContents {
    private String siteId;
    private int locationId;
    private boolean enabled;

    public String getSiteId() { return siteId; }

    public void setSiteId(String siteId) { this.siteId = siteId; }

    public int getLocationId() { return locationId; }

    public boolean isEnabled() { return enabled; }

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
}
