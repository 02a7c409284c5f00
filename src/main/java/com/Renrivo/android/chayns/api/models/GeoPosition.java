package com.Renrivo.android.chayns.api.models;

/** Where a site is. */
public class GeoPosition {
    private double latitude;
    private double longitude;
}
