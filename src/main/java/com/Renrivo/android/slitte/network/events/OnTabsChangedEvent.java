package com.Renrivo.android.slitte.network.events;

/** Posted when the site's tapps changed; the main activity then reloads its tabs. */
public class OnTabsChangedEvent {
    private final boolean onlyLeftMenuChange;
    private final boolean forceCloseDrawer;
    private String tappName;

    public OnTabsChangedEvent(boolean onlyLeftMenuChange, boolean forceCloseDrawer) {
        this.onlyLeftMenuChange = onlyLeftMenuChange;
        this.forceCloseDrawer = forceCloseDrawer;
    }

    public boolean isOnlyLeftMenuChange() {
        return onlyLeftMenuChange;
    }

    public boolean forceCloseDrawer() {
        return forceCloseDrawer;
    }

    /** The tapp to show after the reload, or null (no poster names one). */
    public String getTappName() {
        return tappName;
    }
}
