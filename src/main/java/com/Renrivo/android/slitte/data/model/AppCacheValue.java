package com.Renrivo.android.slitte.data.model;

import com.Renrivo.android.slitte.manager.AppCacheManager;

import java.util.ArrayList;

/**
 * A value a page stored in the app cache under {@code key}: public, private to its tapp, or
 * protected (shared with the tapps {@code tappIDs}).
 */
public class AppCacheValue {
    private String key;
    private int tappID;
    private AppCacheManager.AppCacheType type;
    private ArrayList<Integer> tappIDs;
    private Object object;

    public AppCacheValue(String key, int tappID, AppCacheManager.AppCacheType type, ArrayList<Integer> tappIDs, Object object) {
        this.key = key;
        this.tappID = tappID;
        this.type = type;
        this.tappIDs = tappIDs;
        this.object = object;
    }

    public String getKey() {
        return key;
    }

    public int getTappID() {
        return tappID;
    }

    public void setTappID(int tappID) {
        this.tappID = tappID;
    }

    public AppCacheManager.AppCacheType getType() {
        return type;
    }

    public ArrayList<Integer> getTappIDs() {
        return tappIDs;
    }

    public Object getObject() {
        return object;
    }
}
