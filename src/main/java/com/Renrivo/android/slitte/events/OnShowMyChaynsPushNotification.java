package com.Renrivo.android.slitte.events;

/** Asks to show the push settings of the given site. */
public class OnShowMyChaynsPushNotification {
    private final String siteId;

    public OnShowMyChaynsPushNotification(String siteId) {
        this.siteId = siteId;
    }

    public String getSiteId() {
        return siteId;
    }
}
