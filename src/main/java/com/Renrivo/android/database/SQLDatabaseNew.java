/*
 * Opens the app's single SQLite database through SQLiteOpenHelper, created lazily from the
 * application context on the first getInstance(). onCreate makes all seven tables, and onUpgrade
 * drops every one of them before creating them again, so a version change discards all stored
 * data. clearInstance closes the helper and forgets it, so the next getInstance() makes a fresh
 * one.
 */
package com.Renrivo.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.Renrivo.android.slitte.SlitteApp;

/**
 * The app's local database: albums and their images, the beacons seen and their history,
 * general key/value entries, news and the tapp-to-UAC-group assignments.
 */
public class SQLDatabaseNew extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "slitte.db";
    /**
     * Raising this number triggers onUpgrade, which wipes every table.
     */
    private static final int DATABASE_VERSION = 1;

    public static final String TABLE_ALBUMS = "albums";
    public static final String TABLE_ALBUM_IMAGES = "album_images";
    public static final String TABLE_BEACONS = "beacons";
    public static final String TABLE_BEACON_HISTORY = "beacon_history";
    public static final String TABLE_GENERAL = "general";
    public static final String TABLE_NEWS = "news";
    public static final String TABLE_TAPP2UACGROUPS = "tapp2uacgroups";

    /**
     * Shared by the current-beacon table and its history so that both have the same columns;
     * tobitMajor and tobitMinor are -1 when they are not written.
     */
    private static final String BEACON_COLUMNS = "id INTEGER, uuid TEXT, showName TEXT, subNumber INTEGER, "
            + "major INTEGER, minor INTEGER, tobitMajor INTEGER DEFAULT -1, tobitMinor INTEGER DEFAULT -1, lastFound INTEGER";

    private static SQLDatabaseNew INSTANCE;

    private SQLDatabaseNew(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized SQLDatabaseNew getInstance() {
        if (INSTANCE == null) {
            // Uses the application context, so the long-lived singleton does not hold a
            // shorter-lived context.
            INSTANCE = new SQLDatabaseNew(SlitteApp.Companion.getAppContext().getApplicationContext());
        }
        return INSTANCE;
    }

    /** Closes the database; the next getInstance() opens it anew. */
    public synchronized void clearInstance() {
        close();
        INSTANCE = null;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_ALBUMS + " (id INTEGER PRIMARY KEY, name TEXT, description TEXT, timestamp INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_ALBUM_IMAGES + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, albumId INTEGER, "
                + "url TEXT, description TEXT, title TEXT, dataUrl TEXT, sortId INTEGER)");
        // The beacons table keeps one row per id. The history table gets its own autoincrement key
        // instead, so it can hold many sightings of the same beacon.
        db.execSQL("CREATE TABLE " + TABLE_BEACONS + " (" + BEACON_COLUMNS + ", PRIMARY KEY (id))");
        db.execSQL("CREATE TABLE " + TABLE_BEACON_HISTORY + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + BEACON_COLUMNS + ")");
        db.execSQL("CREATE TABLE " + TABLE_GENERAL + " (key TEXT PRIMARY KEY, value TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_NEWS + " (id INTEGER PRIMARY KEY, tappId INTEGER, headline TEXT, message TEXT, "
                + "imageUrl TEXT, publishTime INTEGER)");
        // The composite key lets a tapp have many groups, but each tapp-group pair only once.
        db.execSQL("CREATE TABLE " + TABLE_TAPP2UACGROUPS + " (tappId INTEGER, uacGroupId INTEGER, PRIMARY KEY (tappId, uacGroupId))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The list must name every table that onCreate makes. Otherwise a stale table would
        // survive the drop, and its CREATE TABLE, which has no IF NOT EXISTS, would fail.
        for (String table : new String[]{TABLE_ALBUMS, TABLE_ALBUM_IMAGES, TABLE_BEACONS, TABLE_BEACON_HISTORY,
                TABLE_GENERAL, TABLE_NEWS, TABLE_TAPP2UACGROUPS}) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }
}
