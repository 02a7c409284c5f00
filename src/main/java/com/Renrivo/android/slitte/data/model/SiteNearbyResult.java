package com.Renrivo.android.slitte.data.model;

/** A site found near the user's position (same data as a search result). */
public class SiteNearbyResult extends SiteSearchResult {
}
