package com.Renrivo.android.slitte.data.model;

import java.util.ArrayList;

/** A block of the menu: the tab of a tapp group (or of a dummy group gathering ungrouped tapps). */
public class TabGroup {
    /** DUMMY: gathers tapps that have no group; ADMIN: an admin group block; OTHER: any other group. */
    public enum TYPE {DUMMY, ADMIN, OTHER}

    private final TYPE type;
    private final ArrayList<Tab> children = new ArrayList<>();

    public TabGroup(TYPE type, Tab tab) {
        this.type = type;
        children.add(tab);
    }

    public TYPE getType() {
        return type;
    }

    /** The group's first-level tabs (their children are the entries of the block). */
    public ArrayList<Tab> getChildren() {
        return children;
    }
}
