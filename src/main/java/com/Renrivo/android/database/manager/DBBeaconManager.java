package com.Renrivo.android.database.manager;

import android.database.Cursor;
import android.database.DatabaseUtils;

import com.Renrivo.android.database.SQLDatabaseNew;
import com.Renrivo.android.slitte.data.model.BeaconModel;

import java.util.ArrayList;

/** The beacons the app has seen, one row per beacon. */
public class DBBeaconManager {
    private static DBBeaconManager INSTANCE;

    public static synchronized DBBeaconManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new DBBeaconManager();
        }
        return INSTANCE;
    }

    public void clearInstance() {
        INSTANCE = null;
    }

    public boolean hasBeacons() {
        return DatabaseUtils.queryNumEntries(SQLDatabaseNew.getInstance().getReadableDatabase(),
                SQLDatabaseNew.TABLE_BEACONS) > 0;
    }

    /** All beacons, the last found first. */
    public ArrayList<BeaconModel> getBeacons() {
        try (Cursor cursor = SQLDatabaseNew.getInstance().getReadableDatabase()
                .query(SQLDatabaseNew.TABLE_BEACONS, null, null, null, null, null, "lastFound DESC")) {
            return readBeacons(cursor);
        }
    }

    static ArrayList<BeaconModel> readBeacons(Cursor cursor) {
        ArrayList<BeaconModel> beacons = new ArrayList<>();
        while (cursor.moveToNext()) {
            BeaconModel beacon = new BeaconModel(cursor.getInt(cursor.getColumnIndexOrThrow("id")),
                    cursor.getString(cursor.getColumnIndexOrThrow("uuid")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("major")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("minor")));
            beacon.setShowName(cursor.getString(cursor.getColumnIndexOrThrow("showName")));
            beacon.setSubNumber(cursor.getInt(cursor.getColumnIndexOrThrow("subNumber")));
            beacon.setTobitMajor(cursor.getInt(cursor.getColumnIndexOrThrow("tobitMajor")));
            beacon.setTobitMinor(cursor.getInt(cursor.getColumnIndexOrThrow("tobitMinor")));
            beacon.setLastFound(cursor.getLong(cursor.getColumnIndexOrThrow("lastFound")));
            beacons.add(beacon);
        }
        return beacons;
    }
}
