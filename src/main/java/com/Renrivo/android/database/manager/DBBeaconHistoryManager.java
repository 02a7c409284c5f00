/*
 * Reads beacon sightings from the history table, limited to a recent window, and turns them into
 * models with DBBeaconManager.readBeacons.
 */
package com.Renrivo.android.database.manager;

import android.database.Cursor;

import com.Renrivo.android.database.SQLDatabaseNew;
import com.Renrivo.android.slitte.data.model.BeaconModel;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/** Each sighting of a beacon, with the time it was found. */
public class DBBeaconHistoryManager {
    private static DBBeaconHistoryManager INSTANCE;

    public static synchronized DBBeaconHistoryManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new DBBeaconHistoryManager();
        }
        return INSTANCE;
    }

    public void clearInstance() {
        INSTANCE = null;
    }

    /** The sightings of the last {@code daysAgo} days, the latest first. */
    public ArrayList<BeaconModel> getBeacons(int daysAgo) {
        // Example: daysAgo 1 at time t gives since = t - 86,400,000 ms, and daysAgo 0 keeps only
        // sightings at or after now.
        long since = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(daysAgo);
        // Fetches all columns because readBeacons looks each one up by name; the cursor is closed
        // once the list is built.
        try (Cursor cursor = SQLDatabaseNew.getInstance().getReadableDatabase()
                .query(SQLDatabaseNew.TABLE_BEACON_HISTORY, null, "lastFound >= ?",
                        new String[]{String.valueOf(since)}, null, null, "lastFound DESC")) {
            return DBBeaconManager.readBeacons(cursor);
        }
    }
}
