package com.Renrivo.android.slitte.data.model;

/** A beacon the app knows (a row of the beacon tables): its identity and when it was last found. */
public class BeaconModel {
    private int id;
    private String uuid;
    private String showName;
    private int subNumber;
    private long lastFound;
    private int major;
    private int minor;
    /** -1 when the beacon has no Tobit major/minor. */
    private int tobitMajor = -1;
    private int tobitMinor = -1;

    public BeaconModel(int id, String uuid, int major, int minor) {
        this.id = id;
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
    }

    public int getID() {
        return id;
    }

    public String getUUID() {
        return uuid;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public int getSubNumber() {
        return subNumber;
    }

    public void setSubNumber(int subNumber) {
        this.subNumber = subNumber;
    }

    public long getLastFound() {
        return lastFound;
    }

    public void setLastFound(long lastFound) {
        this.lastFound = lastFound;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getTobitMajor() {
        return tobitMajor;
    }

    public void setTobitMajor(int tobitMajor) {
        this.tobitMajor = tobitMajor;
    }

    public int getTobitMinor() {
        return tobitMinor;
    }

    public void setTobitMinor(int tobitMinor) {
        this.tobitMinor = tobitMinor;
    }
}
