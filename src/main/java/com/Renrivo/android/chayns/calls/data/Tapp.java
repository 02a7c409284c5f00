/*
 * Holds a tapp's settings as read from the page. It has getters only, with no constructor or
 * setters, so the fields keep their defaults unless something sets them reflectively, such as a
 * JSON reader.
 */
package com.Renrivo.android.chayns.calls.data;

/** A sub-tapp a page creates or updates. */
public class Tapp {
    private int tappID;
    private String name;
    private String showName;
    private String url;
    private String icon;
    /**
     * Defaults to 0 when the page sends none.
     */
    private int sortID;
    /**
     * Its getter is isExclusiveView, so JSON readers and callers see different names for the same
     * value.
     */
    private boolean isExclusiveView;
    private String buttonName;
    private boolean replaceParent;
    private String color;
    private String colorText;
    private boolean boldText;

    public int getTappID() { return tappID; }

    public String getName() { return name; }

    public String getShowName() { return showName; }

    public String getUrl() { return url; }

    public String getIcon() { return icon; }

    public int getSortID() { return sortID; }

    public boolean isExclusiveView() { return isExclusiveView; }

    public String getButtonName() { return buttonName; }

    public boolean isReplaceParent() { return replaceParent; }

    public String getColor() { return color; }

    public String getColorText() { return colorText; }

    public boolean isBoldText() { return boldText; }
}
