package com.Renrivo.android.slitte.data.model;

import com.Renrivo.android.chayns.api.models.MyChaynsPushContents;

/** The push setting of one of the user's sites (its push contents) with what the app shows of the site. */
public class MyChaynsPushData {
    private final MyChaynsPushContents contents;
    private String name;
    private String iconUrl;
    private String color;
    private int colorMode;

    public MyChaynsPushData(MyChaynsPushContents contents) {
        this.contents = contents;
    }

    public MyChaynsPushContents getContents() {
        return contents;
    }

    public String getSiteId() {
        return contents.getSiteId();
    }

    public boolean getEnabled() {
        return contents.isEnabled();
    }

    public void setEnabled(boolean enabled) {
        contents.setEnabled(enabled);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getColorMode() {
        return colorMode;
    }

    public void setColorMode(int colorMode) {
        this.colorMode = colorMode;
    }
}
