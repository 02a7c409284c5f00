/*
 * Keeps a list of cached values in memory, loaded once from a JSON preference and written back in
 * full after every change. Lookups match on key and visibility type: public entries match any
 * tapp, private entries only their own tappID, and protected entries their own tappID or any in
 * their extra tappID list. Writing a value replaces the matching entry, and a value with a null
 * object only removes it. A background task drops entries whose tapps no longer appear in the tab
 * manager's list. getINSTANCE must supply a context before any read or write, because loading and
 * saving go through it.
 */
package com.Renrivo.android.slitte.manager;

import android.content.Context;
import android.os.AsyncTask;

import com.Renrivo.android.slitte.data.model.AppCacheValue;
import com.Renrivo.android.slitte.utils.Preferences;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Klasse zum Verwalten aller im AppCache gespeicherten Daten.
 */
public class AppCacheManager {

    //region static

    private static AppCacheManager INSTANCE;

    /**
     * Static and replaced on every getINSTANCE call, so saves use the most recently passed
     * context.
     */
    private static Context context;

    public static final String PREF_APP_CACHE = "PREF_APP_CACHE";

    //endregion static

    //region enums

    public enum AppCacheType {
        /**
         * Gson writes and reads these constants as the strings "0", "1" and "2" instead of their
         * names.
         */
        @SerializedName("0")PUBLIC,
        @SerializedName("1")PROTECTED,
        @SerializedName("2")PRIVATE
    }

    //endregion enums

    //region fields

    /**
     * Liste in der alle Daten gespeichert werden.
     */
    private ArrayList<AppCacheValue> m_appCache;
    /**
     * Generic list type captured through a TypeToken so Gson can deserialize into an ArrayList of
     * AppCacheValue.
     */
    private Type m_cacheType;

    /**
     * gson Objekt zum serialsieren und deserialisieren
     */
    private Gson m_gson = new Gson();

    //endregion fields

    //region constructor + singleton

    private AppCacheManager() {
        // Reads the context that getINSTANCE stores before it calls this constructor.
        String strJsonData = Preferences.getPreference(context, PREF_APP_CACHE, null);
        m_appCache = new ArrayList<>();
        m_cacheType = new TypeToken<ArrayList<AppCacheValue>>(){}.getType();
        if (strJsonData != null) {
            // Replaces the empty list only when stored JSON exists; without it the cache starts
            // empty.
            m_appCache = m_gson.fromJson(strJsonData, m_cacheType);
        }
    }

    /**
     * Lazily creates the single instance; the context argument is stored even when the instance
     * already exists.
     */
    public static AppCacheManager getINSTANCE(Context context) {
        AppCacheManager.context = context;
        if (INSTANCE == null) {
            INSTANCE = new AppCacheManager();
        }
        return INSTANCE;
    }

    /**
     * After this, the next getINSTANCE builds a fresh instance and reloads the cache from
     * preferences.
     */
    public void clearInstance() {
        INSTANCE = null;
    }

    //endregion constructor + singleton

    //region public methods

    /**
     * Logik zum auslesen von dem AppCache
     */
    public synchronized AppCacheValue getValue(final String key, int tappID, AppCacheType type) {
        // A null key or type never matches, so the lookup returns null.
        if (key == null || type == null) {
            return null;
        }

        AppCacheValue returnValue = null;
        // The loop does not stop at the first hit, so if several entries match, the last one in
        // list order is returned.
        for (int d = 0; d < m_appCache.size(); d++) {
            if (m_appCache.get(d).getKey().equals(key) && m_appCache.get(d).getType() == type) {
                switch (m_appCache.get(d).getType()) {
                    case PRIVATE:
                        if (m_appCache.get(d).getTappID() == tappID) {
                            returnValue = m_appCache.get(d);
                        }
                        break;
                    case PROTECTED:
                        if (m_appCache.get(d).getTappID() == tappID) {
                            returnValue = m_appCache.get(d);
                        } else if (m_appCache.get(d).getTappIDs() != null) {
                            for (int t = 0; t < m_appCache.get(d).getTappIDs().size(); t++) {
                                if (m_appCache.get(d).getTappIDs().get(t) == tappID) {
                                    returnValue = m_appCache.get(d);
                                    break;
                                }
                            }
                        }
                        break;
                    default:
                        // Public entries match whatever tappID is asked for.
                        returnValue = m_appCache.get(d);
                        break;
                }
            }
        }
        return returnValue;
    }

    /**
     * Logik zum setzten von dem AppCache
     * @param appCacheData
     */
    public synchronized void setValue(AppCacheValue appCacheData) {
        if (appCacheData != null) {
            // Finds the existing entry by the same key, type and tapp rules as a read, so a
            // protected entry shared through its tappIDs list is found too.
            AppCacheValue oldData = getValue(appCacheData.getKey(), appCacheData.getTappID(), appCacheData.getType());
            if (oldData != null) {
                m_appCache.remove(oldData);
            }
            // A null object acts as a delete: the old entry is removed and nothing is added.
            if (appCacheData.getObject() != null) {
                // Keeps the owner tappID of the replaced entry; in the protected example above, a
                // write from tapp 7 stores the new value with tappID 5.
                if (oldData != null && appCacheData.getTappID() != oldData.getTappID()) {
                    appCacheData.setTappID(oldData.getTappID());
                }
                m_appCache.add(appCacheData);
            }
            // Saves even when nothing matched and nothing was added.
            saveAppCache();
        }
    }

    /**
     * Prüft im Hintergrund, ob die tappIDs der Cache-Einträge noch verwendet werden,
     * und entfernt nicht mehr verwendete Einträge.
     */
    public void checkCache() {
        // Runs on the shared thread-pool executor, so checks can overlap; each one locks the
        // manager while it works.
        new CheckAppCacheTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    //endregion public methods

    //region private methods

    private void saveAppCache() {
        // Serializes the whole list on each call, not just the changed entry.
        String strJsonData = m_gson.toJson(m_appCache);
        Preferences.setPreference(context, PREF_APP_CACHE, strJsonData);
    }

    //endregion private methods

    //region Subclasses + Interfaces

    /**
     * Threadklasse um allen tappsdaten zu checken
     * um zuschauen ob dieser Cache noch verwendet wird
     */
    private class CheckAppCacheTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // Holds the same monitor as getValue and setValue, so no read or write sees the list
            // mid-cleanup.
            synchronized (AppCacheManager.this) {
            if (m_appCache != null && m_appCache.size() > 0) {
                ArrayList<Integer> tappIds = TabManager.getINSTANCE().getTappIds();

                // A null tapp list leaves the cache unchanged.
                if (tappIds != null) {
                    ArrayList<AppCacheValue> itemsToRemove = null;
                    // Example: with tapp ids [3, 4], an entry of tapp 8 is kept only if it is
                    // protected and its tappIDs list holds 3 or 4.
                    for (int i = 0; i < m_appCache.size(); i++) {
                        boolean keep = false;
                        for (int t = 0; t < tappIds.size(); t++) {
                            if (m_appCache.get(i).getTappID() == tappIds.get(t)) {
                                keep = true;
                                break;
                            } else if (m_appCache.get(i).getType() == AppCacheType.PROTECTED && m_appCache.get(i).getTappIDs() != null) {
                                for (int e = 0; e < m_appCache.get(i).getTappIDs().size(); e++) {
                                    if (Objects.equals(m_appCache.get(i).getTappIDs().get(e), tappIds.get(t))) {
                                        keep = true;
                                        break;
                                    }
                                }
                            }
                        }

                        if (!keep) {
                            // Removals are collected first and applied after the scan, so the
                            // index-based loop is not thrown off by a shrinking list.
                            if (itemsToRemove == null) {
                                itemsToRemove = new ArrayList<>();
                            }
                            itemsToRemove.add(m_appCache.get(i));
                        }

                    }

                    if (itemsToRemove != null) {
                        for (int i = 0; i < itemsToRemove.size(); i++) {
                            m_appCache.remove(itemsToRemove.get(i));
                        }
                        // Persists only when at least one entry was removed.
                        saveAppCache();
                    }
                }
            }
            }
            return null;
        }

    }

    //endregion Subclasses + Interfaces
}
