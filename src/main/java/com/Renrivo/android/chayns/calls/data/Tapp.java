package com.Renrivo.android.chayns.calls.data;

/** A sub-tapp a page creates or updates. */
public class Tapp {
    private int tappID;
    private String name;
    private String showName;
    private String url;
    private String icon;
    private int sortID;
    private boolean isExclusiveView;

    public int getTappID() { return tappID; }

    public String getName() { return name; }

    public String getShowName() { return showName; }

    public String getUrl() { return url; }

    public String getIcon() { return icon; }

    public int getSortID() { return sortID; }

    public boolean isExclusiveView() { return isExclusiveView; }
}
