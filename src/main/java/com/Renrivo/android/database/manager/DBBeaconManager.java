/*
 * Keeps one row per found beacon in the beacons table and one row per sighting in the history
 * table, both with the same columns. saveFoundBeacon writes to both tables, while getBeacons and
 * hasBeacons read the current one. readBeacons turns a cursor over either table into models, both
 * here and in the history manager.
 */
package com.Renrivo.android.database.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.Renrivo.android.database.SQLDatabaseNew;
import com.Renrivo.android.slitte.data.model.BeaconModel;
import com.renrivo.android.utilities.ble.UUIDs;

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

    /**
     * Keeps a chayns beacon the beacon search found ("major:minor", its id made of both) with the time it was
     * found, and adds the sighting to the history.
     */
    public void saveFoundBeacon(String beaconId, long lastFound) {
        // The id must have the form "major:minor" with decimal numbers. A missing part throws
        // ArrayIndexOutOfBoundsException, and a non-number throws NumberFormatException.
        String[] majorMinor = beaconId.split(":");
        int major = Integer.parseInt(majorMinor[0]);
        int minor = Integer.parseInt(majorMinor[1]);
        ContentValues values = new ContentValues();
        // Packs major into the high 16 bits and minor into the low bits: major 2 and minor 5 give
        // 2 << 16 | 5 = 131077. The packed id stays distinct only while minor fits in 16 bits.
        values.put("id", major << 16 | minor);
        values.put("uuid", UUIDs.getChaynsBeaconProximityUUID().toString());
        values.put("major", major);
        values.put("minor", minor);
        values.put("lastFound", lastFound);
        SQLiteDatabase db = SQLDatabaseNew.getInstance().getWritableDatabase();
        // Replacing on conflict deletes the old row with the same id and inserts this one. Columns
        // not set here, such as showName, subNumber and the tobit columns, fall back to null or to
        // -1.
        db.insertWithOnConflict(SQLDatabaseNew.TABLE_BEACONS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        // A plain insert, so each call adds a new history row.
        db.insert(SQLDatabaseNew.TABLE_BEACON_HISTORY, null, values);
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
