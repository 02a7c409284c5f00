/*
 * Wraps a site search or nearby result as a list row with a title, icon, distance subtitle and
 * favourite star. Each constructor copies the result's fields and builds two star drawables. It
 * also computes the distance from the current position stored in preferences, and turns that
 * distance into a subtitle only when a position is known. The favourite flag picks which star
 * getDrawable returns. Equality and hashing use only the location ID.
 */
package com.Renrivo.android.slitte.data.model;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.Renrivo.android.icons.iconify.Iconify;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.utils.Preferences;

import java.text.NumberFormat;
import java.util.Locale;

public class SiteSearchCheckBox {


    public enum States {UNCHECKED, CHECKED}

    /**
     * Set only by the search-result constructor; rows built from a nearby result leave it null, so
     * getSiteSearchResult returns null for them.
     */
    private SiteSearchResult siteSearchResult;

    private String m_title = null;
    private String siteIcon;
    private String m_subtitle = null;
    private boolean enabled = false;
    private Drawable m_dUnChecked;
    private Drawable m_dChecked;
    private Drawable m_siteIcon = null;
    private int locationID;
    private String siteID;
    /**
     * Distance in meters, or -1 when no current position is stored.
     */
    private double distance;
    private int colorMode;
    private String color;
    private boolean m_userIsKnown;
    private boolean isFavourite;


    public SiteSearchCheckBox(SiteSearchResult siteSearchResult) {
        this.siteSearchResult = siteSearchResult;
        m_title = this.siteSearchResult.getLocationName();
        this.siteIcon = this.siteSearchResult.getIcon();
        this.siteID = this.siteSearchResult.getSiteId();
        this.locationID = this.siteSearchResult.getLocationId();
        this.m_siteIcon = this.siteSearchResult.getIconDrawable();
        m_dUnChecked = new BitmapDrawable(SlitteApp.Companion.getAppContext().getResources(), SlitteApp.Companion.faIconAsBitmap("fa-star", false, Iconify.FAIconStyle.REGULAR));
        // mutate gives this drawable its own state, so the color filter does not tint other
        // drawables sharing the same source state.
        m_dUnChecked.mutate();
        m_dUnChecked.setColorFilter(Color.parseColor("#7e7e7e"), PorterDuff.Mode.SRC_ATOP);
        m_dChecked = new BitmapDrawable(SlitteApp.Companion.getAppContext().getResources(), SlitteApp.Companion.faIconAsBitmap("fa-star", false, Iconify.FAIconStyle.SOLID));
        m_dChecked.mutate();
        m_dChecked.setColorFilter(Color.parseColor("#FFC107"), PorterDuff.Mode.SRC_ATOP);

        this.distance = getDistanceFromCurrentPos(siteSearchResult.getLatitude(), siteSearchResult.getLongitude());

        this.m_userIsKnown = this.siteSearchResult.isUserIsKnown();

        // The distance check keeps the -1 sentinel from becoming a subtitle, so the subtitle stays
        // null without a stored position.
        if (this.distance > -1 && formatDistance(this.distance) != null) {
            m_subtitle = formatDistance(this.distance);
        }

        this.color = siteSearchResult.getColor();
        this.colorMode = siteSearchResult.getColorMode();
        this.isFavourite = siteSearchResult.isFavourite();
    }

    /**
     * Mirrors the search-result constructor field by field for a nearby result.
     */
    public SiteSearchCheckBox(SiteNearbyResult siteSearchResult) {
        this.m_title = siteSearchResult.getLocationName();
        this.siteIcon = siteSearchResult.getIcon();
        this.siteID = siteSearchResult.getSiteId();
        this.locationID = siteSearchResult.getLocationId();
        this.m_siteIcon = siteSearchResult.getIconDrawable();
        m_dUnChecked = new BitmapDrawable(SlitteApp.Companion.getAppContext().getResources(), SlitteApp.Companion.faIconAsBitmap("fa-star", false, Iconify.FAIconStyle.REGULAR));
        m_dUnChecked.mutate();
        m_dUnChecked.setColorFilter(Color.parseColor("#7e7e7e"), PorterDuff.Mode.SRC_ATOP);
        m_dChecked = new BitmapDrawable(SlitteApp.Companion.getAppContext().getResources(), SlitteApp.Companion.faIconAsBitmap("fa-star", false, Iconify.FAIconStyle.SOLID));
        m_dChecked.mutate();
        m_dChecked.setColorFilter(Color.parseColor("#FFC107"), PorterDuff.Mode.SRC_ATOP);

        this.distance = getDistanceFromCurrentPos(siteSearchResult.getLatitude(), siteSearchResult.getLongitude());

        this.m_userIsKnown = siteSearchResult.isUserIsKnown();

        if (this.distance > -1 && formatDistance(this.distance) != null) {
            m_subtitle = formatDistance(this.distance);
        }

        this.color = siteSearchResult.getColor();
        this.colorMode = siteSearchResult.getColorMode();
        this.isFavourite = siteSearchResult.isFavourite();

    }

    public void setSiteIcon(Drawable image) {
        this.m_siteIcon = image;
    }


    public Drawable geSiteIcon() {
        return m_siteIcon;
    }

    public boolean isUserKnown() {
        return m_userIsKnown;
    }

    public String getTitle() {
        return m_title;
    }

    /**
     * Shows the filled star for favourites and the outline star otherwise; the enabled flag plays
     * no part.
     */
    public Drawable getDrawable() {

        if (isFavourite) {
            return m_dChecked;
        } else {
            return m_dUnChecked;
        }
    }

    public int getLocationID() {
        return locationID;
    }

    public void setLocationID(int locationID) {
        this.locationID = locationID;
    }

    public String getSiteID() {
        return siteID;
    }

    public SiteSearchResult getSiteSearchResult() {
        return siteSearchResult;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public String getSiteIcon() {
        return siteIcon;
    }

    public String getSubtitle() {
        return m_subtitle;
    }

    public String getColor() {
        return color;
    }

    public int getColorMode() {
        return colorMode;
    }

    public boolean isFavourite() {
        return this.isFavourite;
    }

    public void setFavourite(boolean fav) {
        this.isFavourite = fav;
    }

    /**
     * Below 1000 m the value is floored and shown in meters, so 850.7 becomes "850 m". From 1000 m
     * on it is shown in kilometers with at most one fraction digit in German style, so 1500
     * becomes "1,5 km" and 2000 becomes "2 km".
     */
    private String formatDistance(double distance) {
        if (distance > -1) {
            String measurement = " m";

            double value = distance / 1000;
            if (value < 1) {
                measurement = " m";
                value = Math.floor(distance);
            } else {
                measurement = " km";
            }

            // The German locale uses a comma as the decimal separator and a dot for grouping.
            NumberFormat numberFormat = NumberFormat.getInstance(Locale.GERMAN);
            numberFormat.setMaximumFractionDigits(1);
            numberFormat.setMinimumFractionDigits(0);
            String formattedDistance = numberFormat.format(value);

            return formattedDistance + measurement;
        }
        return null;
    }

    /**
     * Reads the current position from preferences and applies the haversine formula, returning the
     * distance in meters or -1 when no position can be read.
     */
    private double getDistanceFromCurrentPos(double myLatitude, double myLongitude) {
        double currentLatitude = -1;
        double currentLongitude = -1;
        double distance = -1;
        try {
            // A missing preference or unparsable text throws here; the exception is printed and
            // the coordinates stay -1.
            currentLatitude = Double.parseDouble(Preferences.getPreference(SlitteApp.Companion.getAppContext(), "PREF_LOCATION_LAT", null));
            currentLongitude = Double.parseDouble(Preferences.getPreference(SlitteApp.Companion.getAppContext(), "PREF_LOCATION_LONG", null));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Because -1 marks a missing value, a stored coordinate of exactly -1 is also treated as
        // missing.
        if(currentLatitude != -1 && currentLongitude != -1) {
            int R = 6371; // Radius of the earth in km
            double dLat = deg2rad(currentLatitude - myLatitude);  // deg2rad below
            double dLon = deg2rad(currentLongitude - myLongitude);
            double a =
                    Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                            Math.cos(deg2rad(myLatitude)) * Math.cos(deg2rad(currentLatitude)) *
                                    Math.sin(dLon / 2) * Math.sin(dLon / 2)
                    ;
            // c is the central angle in radians; multiplied by the earth radius, it gives the
            // great-circle distance.
            double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
            distance = R * c; // Distance in km

            // Converts kilometers to meters, so 1.2 km becomes 1200.
            return distance * 1000;
        }
        return distance;
    }

    /**
     * Two rows are equal when their location IDs match, regardless of title or site ID. hashCode
     * returns the same ID, so hash-based collections agree.
     */
    public boolean equals(Object obj) {
        if (obj instanceof SiteSearchCheckBox) return ((SiteSearchCheckBox) obj).getLocationID() == this.locationID;
        return false;
    }

    @Override
    public int hashCode() {
        return locationID;
    }

    private double deg2rad(double deg) {
        return deg * (Math.PI / 180);
    }


}
