/*
 * Provides a lazily made singleton with no state for the tapp-to-group table; clearInstance drops
 * it, so the next getInstance makes a new one.
 */
package com.Renrivo.android.database.manager;

/** Access to the Tapp2UacGroups table of {@link com.Renrivo.android.database.SQLDatabaseNew}. */
public class DBTapp2UacGroupsManager {
    private static DBTapp2UacGroupsManager INSTANCE;

    public static synchronized DBTapp2UacGroupsManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new DBTapp2UacGroupsManager();
        }
        return INSTANCE;
    }

    public void clearInstance() {
        INSTANCE = null;
    }
}
