package com.Renrivo.android.slitte.data.model;

import com.Renrivo.android.chayns.api.models.PushSetting;

/**
 * A row of the push settings: a push type (key = its id; 0 = all pushes, 998 = e-mail) with the
 * three switches of its setting: display, sound and vibration.
 */
public class ThreeStateCheckBoxPreference {
    private final String title;
    private final String summary;
    private final int key;
    private final PushSetting settings;
    private boolean enabled = true;

    public ThreeStateCheckBoxPreference(String title, String summary, int key, PushSetting settings) {
        this.title = title;
        this.summary = summary;
        this.key = key;
        this.settings = settings;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public int getKey() {
        return key;
    }

    public PushSetting getSettings() {
        return settings;
    }

    public boolean getActivePush() {
        return settings.isDisplay();
    }

    public void setActivePush(boolean activePush) {
        settings.setDisplay(activePush);
    }

    public boolean getActiveSound() {
        return settings.isSound();
    }

    public void setActiveSound(boolean activeSound) {
        settings.setSound(activeSound);
    }

    public boolean getActiveVibrate() {
        return settings.isVibration();
    }

    public void setActiveVibrate(boolean activeVibrate) {
        settings.setVibration(activeVibrate);
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Switches the push type on or off (when all pushes are switched on or off); its pushes show only when enabled. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        settings.setDisplay(enabled);
    }
}
