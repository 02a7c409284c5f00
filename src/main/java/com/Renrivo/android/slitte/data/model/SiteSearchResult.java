package com.Renrivo.android.slitte.data.model;

import android.graphics.drawable.Drawable;

/** A site found by the site search: its name, icon, ids, position, colours and whether it is a favourite. */
public class SiteSearchResult {
    private String locationName;
    private String icon;
    private transient Drawable iconDrawable;
    private String siteId;
    private int locationId;
    private double latitude;
    private double longitude;
    private boolean userIsKnown;
    private String color;
    private int colorMode;
    private boolean favourite;

    public String getLocationName() {
        return locationName;
    }

    public String getIcon() {
        return icon;
    }

    /** The site's icon once it is loaded, or null. */
    public Drawable getIconDrawable() {
        return iconDrawable;
    }

    public String getSiteId() {
        return siteId;
    }

    public int getLocationId() {
        return locationId;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Whether the site knows the user. */
    public boolean isUserIsKnown() {
        return userIsKnown;
    }

    public String getColor() {
        return color;
    }

    public int getColorMode() {
        return colorMode;
    }

    public boolean isFavourite() {
        return favourite;
    }
}
