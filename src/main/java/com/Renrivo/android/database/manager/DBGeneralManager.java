package com.Renrivo.android.database.manager;

import com.Renrivo.android.database.SQLDatabaseNew;
import com.Renrivo.android.slitte.SlitteApp;

/** General access to the local database: removing it as a whole. */
public class DBGeneralManager {
    private static DBGeneralManager INSTANCE;

    public static synchronized DBGeneralManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new DBGeneralManager();
        }
        return INSTANCE;
    }

    public void clearInstance() {
        INSTANCE = null;
    }

    /** Closes the database and deletes its file; it is created anew on the next access. */
    public boolean deleteDatabase() {
        SQLDatabaseNew.getInstance().clearInstance();
        return SlitteApp.Companion.getAppContext().deleteDatabase(SQLDatabaseNew.DATABASE_NAME);
    }
}
