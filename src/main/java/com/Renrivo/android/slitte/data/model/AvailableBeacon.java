package com.Renrivo.android.slitte.data.model;

/** A beacon registered for a site at the beacon administration. */
public class AvailableBeacon {
    private String id;
    private String name;
    private String uuid;
    private int major;
    private int minor;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUuid() {
        return uuid;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }
}
