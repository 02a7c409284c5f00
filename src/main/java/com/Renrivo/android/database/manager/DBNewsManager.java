/*
 * Provides a lazily made singleton with no state for the news table; clearInstance drops it, so
 * the next getInstance makes a new one.
 */
package com.Renrivo.android.database.manager;

/** Access to the News table of {@link com.Renrivo.android.database.SQLDatabaseNew}. */
public class DBNewsManager {
    private static DBNewsManager INSTANCE;

    public static synchronized DBNewsManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new DBNewsManager();
        }
        return INSTANCE;
    }

    public void clearInstance() {
        INSTANCE = null;
    }
}
