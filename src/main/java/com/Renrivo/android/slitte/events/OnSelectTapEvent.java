/*
 * Carries a request to select a tapp fragment by name, text, ID, position or a raw string,
 * together with a params string and several flags. Each constructor fills only the fields that
 * match the TapEventType it is given and leaves the rest at Java defaults, so a receiver should
 * read getType() first and then the matching getter. A TAPPID event fills tappID, while a POSITION
 * event puts the same int into position instead. The two-string constructors mark the event
 * UNKNOWN and fill every interpretation at once. Apart from setUrl, the object has no setters.
 */
package com.Renrivo.android.slitte.events;

/**
 * Event für Fragementauswahl
 */
public class OnSelectTapEvent {
    private String name;
    private String url;
    private String text;
    private int tappID;
    private int position;
    /**
     * Defaults to true; only the constructors that take a menuForceClose argument can turn it off.
     */
    private boolean menuForceClose = true;
    private TapEventType type;
    private String params;
    private boolean onlyNormalTapp;
    private boolean noDefaultSelect;
    private boolean uiChoosen;
    private boolean selectFromHistory;

    public boolean isSelectFromHistory() {
        return selectFromHistory;
    }


    /**
     * UNKNOWN is set only by the two-string constructors. FIRSTTAPP is handled only by the
     * four-argument int constructor; the other int constructors leave type null for it.
     */
    public enum TapEventType {NAME, TEXT, TAPPID, POSITION, UNKNOWN, FIRSTTAPP}


    /**
     * Puts the argument into url, not name; type stays null and every other field keeps its
     * default, so only getUrl() carries data.
     */
    public OnSelectTapEvent(String name) {
        url = name;
    }

    /**
     * The int is read as a tapp ID for TAPPID and FIRSTTAPP, but as a list position for POSITION,
     * where onlyNormalTapp is also kept; for any other or a null type, type stays null and both
     * tappID and position stay 0.
     */
    public OnSelectTapEvent(int tappID, String params, TapEventType type, boolean onlyNormalTapp) {
        this.params = params;
        if (type != null) {
            switch (type) {
                case TAPPID:
                    this.type = type;
                    this.tappID = tappID;
                    break;
                case POSITION:
                    this.type = type;
                    this.position = tappID;
                    this.onlyNormalTapp = onlyNormalTapp;
                    break;
                case FIRSTTAPP:
                    this.type = type;
                    this.tappID = tappID;
                    break;
            }
        }
    }

    /**
     * Same mapping as above minus FIRSTTAPP, with menuForceClose taken from the caller instead of
     * its default true.
     */
    public OnSelectTapEvent(int tappID, String params, boolean menuForceClose, TapEventType type, boolean onlyNormalTapp) {
        this.params = params;
        this.menuForceClose = menuForceClose;
        if (type != null) {
            switch (type) {
                case TAPPID:
                    this.type = type;
                    this.tappID = tappID;
                    break;
                case POSITION:
                    this.type = type;
                    this.position = tappID;
                    this.onlyNormalTapp = onlyNormalTapp;
                    break;
            }
        }
    }

    /**
     * Same TAPPID/POSITION mapping, also recording noDefaultSelect whatever the type.
     */
    public OnSelectTapEvent(int tappID, String params, TapEventType type, boolean onlyNormalTapp, boolean noDefaultSelect) {
        this.params = params;
        this.noDefaultSelect = noDefaultSelect;
        if (type != null) {
            switch (type) {
                case TAPPID:
                    this.type = type;
                    this.tappID = tappID;
                    break;
                case POSITION:
                    this.type = type;
                    this.position = tappID;
                    this.onlyNormalTapp = onlyNormalTapp;
                    break;
            }
        }
    }

    /**
     * Both flags are stored even when the type is unsupported and type stays null.
     */
    public OnSelectTapEvent(int tappID, String params, TapEventType type, boolean onlyNormalTapp, boolean noDefaultSelect, boolean selectFromHistory) {
        this.params = params;
        this.noDefaultSelect = noDefaultSelect;
        this.selectFromHistory = selectFromHistory;
        if (type != null) {
            switch (type) {
                case TAPPID:
                    this.type = type;
                    this.tappID = tappID;
                    break;
                case POSITION:
                    this.type = type;
                    this.position = tappID;
                    this.onlyNormalTapp = onlyNormalTapp;
                    break;
            }
        }
    }

    /**
     * Stores choosen as uiChoosen, then maps the int as the other TAPPID/POSITION constructors do.
     */
    public OnSelectTapEvent(boolean choosen, int tappID, String params, TapEventType type, boolean onlyNormalTapp) {
        this.params = params;
        this.uiChoosen = choosen;
        if (type != null) {
            switch (type) {
                case TAPPID:
                    this.type = type;
                    this.tappID = tappID;
                    break;
                case POSITION:
                    this.type = type;
                    this.position = tappID;
                    this.onlyNormalTapp = onlyNormalTapp;
                    break;
            }
        }
    }

    /**
     * Integer.parseInt throws NumberFormatException for null, empty or non-numeric text, so any of
     * these yields Integer.MIN_VALUE, a value distinct from the default 0.
     */
    private static int parseIntOrMin(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return Integer.MIN_VALUE;
        }
    }

    /**
     * Stores name as both name and text and parses it for tappID and position: "12" gives 12 for
     * both, while "News" gives Integer.MIN_VALUE for both.
     */
    public OnSelectTapEvent(String name, String params) {
        this.params = params;
        this.type = TapEventType.UNKNOWN;
        this.name = name;
        text = name;
        tappID = parseIntOrMin(name);
        position = parseIntOrMin(name);
    }

    /**
     * Same as the two-argument form, but menuForceClose comes from the caller.
     */
    public OnSelectTapEvent(String name, String params, boolean menuForceClose) {
        this.menuForceClose = menuForceClose;
        this.params = params;
        this.type = TapEventType.UNKNOWN;
        this.name = name;
        text = name;
        tappID = parseIntOrMin(name);
        position = parseIntOrMin(name);
    }

    /**
     * NAME stores the string in name and TEXT stores it in text; any other or a null type leaves
     * type, name and text null.
     */
    public OnSelectTapEvent(String name, String params, boolean menuForceClose, TapEventType type) {
        this.params = params;
        this.menuForceClose = menuForceClose;
        if (type != null) {
            switch (type) {
                case NAME:
                    this.type = type;
                    this.name = name;
                    break;
                case TEXT:
                    this.type = type;
                    this.text = name;
                    break;
            }
        }
    }

    /**
     * Same as above with menuForceClose left at true.
     */
    public OnSelectTapEvent(String name, String params, TapEventType type) {
        this.params = params;
        if (type != null) {
            switch (type) {
                case NAME:
                    this.type = type;
                    this.name = name;
                    break;
                case TEXT:
                    this.type = type;
                    this.text = name;
                    break;
            }
        }
    }

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }

    public int getTappID() {
        return tappID;
    }

    public int getPosition() {
        return position;
    }

    public boolean isMenuForceClose() {
        return menuForceClose;
    }

    public String getParams() {
        return params;
    }

    public TapEventType getType() {
        return type;
    }

    public boolean isOnlyNormalTapp() {
        return onlyNormalTapp;
    }

    public boolean isNoDefaultSelect() {
        return noDefaultSelect;
    }

    public boolean isUiChoosen() {
        return uiChoosen;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
