/*
 * Keeps the list of sub-tapps in memory, restored from a JSON preference when the singleton is
 * created. Every change that alters the list writes it back and posts an OnSubTappChanged event
 * carrying a copy. Tapp ids act as keys: adding an id already present replaces that entry in
 * place.
 */
package com.Renrivo.android.slitte.manager;

import android.content.Context;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.SubTapp;
import com.Renrivo.android.slitte.events.OnSubTappChanged;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The sub-tapps pages create (kept across starts): the ones that are not independent join the main
 * menu (TabManager), independent ones open in their own activity.
 */
public class SubTappManager {
    public static final String PREF_SUB_TAPPS = "PREF_SUB_TAPPS";
    private static SubTappManager INSTANCE;

    private final Gson gson = new Gson();
    /**
     * Kept in the order entries were added; a replaced entry keeps its place.
     */
    private final ArrayList<SubTapp> subTapps = new ArrayList<>();

    public static synchronized SubTappManager getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = new SubTappManager();
        }
        return INSTANCE;
    }

    private SubTappManager() {
        String json = Preferences.getPreference(context(), PREF_SUB_TAPPS, (String) null);
        if (json != null) {
            ArrayList<SubTapp> stored = gson.fromJson(json, new TypeToken<ArrayList<SubTapp>>() {}.getType());
            if (stored != null) {
                subTapps.addAll(stored);
            }
        }
    }

    private static Context context() {
        return SlitteApp.Companion.getAppContext();
    }

    private void changed() {
        Preferences.setPreference(context(), PREF_SUB_TAPPS, gson.toJson(subTapps));
        // The event carries a copy, so later changes do not reach receivers through it.
        EventBus.getInstance().post(new OnSubTappChanged(new ArrayList<>(subTapps)));
    }

    public synchronized ArrayList<SubTapp> getSubTapps() {
        return getSubTapps(true);
    }

    /** All sub-tapps, or only those shown within the main view (not independent). */
    public synchronized ArrayList<SubTapp> getSubTapps(boolean withIndependent) {
        // Returns a new list, though the SubTapp objects are shared.
        ArrayList<SubTapp> result = new ArrayList<>();
        for (SubTapp subTapp : subTapps) {
            if (withIndependent || !subTapp.isIndependent()) {
                result.add(subTapp);
            }
        }
        return result;
    }

    /**
     * Returns the first entry with the id, or null.
     */
    public synchronized SubTapp getSubTapp(int tappId) {
        for (SubTapp subTapp : subTapps) {
            if (subTapp.getTappID() == tappId) {
                return subTapp;
            }
        }
        return null;
    }

    /** Adds a sub-tapp or replaces the one with its tapp id. */
    public synchronized void addSubTapp(SubTapp subTapp) {
        SubTapp old = getSubTapp(subTapp.getTappID());
        if (old != null) {
            // Example: with ids [3, 5], adding a new 3 gives [new 3, 5] rather than [5, 3].
            subTapps.set(subTapps.indexOf(old), subTapp);
        } else {
            subTapps.add(subTapp);
        }
        changed();
    }

    public synchronized void removeSubTapp(int tappId) {
        SubTapp old = getSubTapp(tappId);
        if (old != null) {
            // Nothing is stored or posted when the id is absent.
            subTapps.remove(old);
            changed();
        }
    }
}
