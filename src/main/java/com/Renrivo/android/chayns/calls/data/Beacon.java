package com.Renrivo.android.chayns.calls.data;

/** A beacon the app has seen, as answered to a page. */
public class Beacon {
    protected int id;
    protected String uuid;
    protected String showName;
    protected int subNumber;
    protected long timestamp;
    protected int major;
    protected int minor;
    protected Integer majorV2;
    protected Integer minorV2;

    public Beacon() {
    }
}
