/*
 * Tests the database managers against SQLDatabaseNew's real SQLite tables under Robolectric. Rows
 * are written straight into the tables with insert, bypassing the managers. The managers' read
 * methods are then checked for order, filtering by age or album, default values and deletion.
 * setUp points SlitteApp at the test application and clears the database singleton before each
 * test.
 */
package com.Renrivo.android.database

import android.content.ContentValues
import com.Renrivo.android.database.manager.DBAlbumsManager
import com.Renrivo.android.database.manager.DBBeaconHistoryManager
import com.Renrivo.android.database.manager.DBBeaconManager
import com.Renrivo.android.database.manager.DBGeneralManager
import com.Renrivo.android.slitte.SlitteApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DBManagersTest {
    /**
     * One day in milliseconds, 86,400,000; row ages below are set as multiples of it.
     */
    private val day = 24 * 3_600_000L

    @Before
    fun setUp() {
        // Set first, because the database instance is built on SlitteApp's context.
        SlitteApp.appContext = RuntimeEnvironment.getApplication()
        // Drops the shared database instance so each test opens its own.
        SQLDatabaseNew.getInstance().clearInstance()
    }

    /**
     * Writes one raw row. Int and Long values keep their type, and anything else must be a String
     * or null, or the cast throws. insertOrThrow makes a rejected row fail the test.
     */
    private fun insert(table: String, vararg values: Pair<String, Any?>) {
        val row = ContentValues()
        for ((key, value) in values) {
            when (value) {
                is Int -> row.put(key, value)
                is Long -> row.put(key, value)
                else -> row.put(key, value as String?)
            }
        }
        SQLDatabaseNew.getInstance().writableDatabase.insertOrThrow(table, null, row)
    }

    @Test
    fun beaconsComeLastFoundFirstAndTheHistoryOnlyForTheDaysAsked() {
        val now = System.currentTimeMillis()
        assertFalse(DBBeaconManager.getInstance().hasBeacons())
        // This beacon has no tobitMajor or tobitMinor; its tobitMajor is expected to read back as
        // -1.
        insert(SQLDatabaseNew.TABLE_BEACONS, "id" to 1, "uuid" to "u1", "major" to 10, "minor" to 11, "lastFound" to now - day)
        insert(SQLDatabaseNew.TABLE_BEACONS, "id" to 2, "uuid" to "u2", "major" to 20, "minor" to 21,
            "tobitMajor" to 5, "tobitMinor" to 6, "showName" to "Door", "lastFound" to now)
        insert(SQLDatabaseNew.TABLE_BEACON_HISTORY, "id" to 1, "uuid" to "u1", "major" to 10, "minor" to 11, "lastFound" to now - 10 * day)
        insert(SQLDatabaseNew.TABLE_BEACON_HISTORY, "id" to 2, "uuid" to "u2", "major" to 20, "minor" to 21, "lastFound" to now - day)

        // Sorted by lastFound, newest first: id 2 (now) comes before id 1 (one day ago).
        val beacons = DBBeaconManager.getInstance().beacons
        assertTrue(DBBeaconManager.getInstance().hasBeacons())
        assertEquals(listOf(2, 1), beacons.map { it.getID() })
        assertEquals("Door", beacons[0].showName)
        assertEquals(5, beacons[0].tobitMajor)
        assertEquals(-1, beacons[1].tobitMajor)
        // Only entries from the last 3 days are expected: id 2 at one day old qualifies, id 1 at
        // ten days old does not. A 30-day window keeps both.
        assertEquals(listOf(2), DBBeaconHistoryManager.getInstance().getBeacons(3).map { it.getID() })
        assertEquals(2, DBBeaconHistoryManager.getInstance().getBeacons(30).size)
    }

    @Test
    fun albumImagesComeInTheirOrderAndDeletingTheDatabaseRemovesAll() {
        // Inserted with the higher sortId first, so an insertion-order read would fail the order
        // check.
        insert(SQLDatabaseNew.TABLE_ALBUM_IMAGES, "albumId" to 7, "url" to "https://img.example/2.jpg", "sortId" to 2)
        insert(SQLDatabaseNew.TABLE_ALBUM_IMAGES, "albumId" to 7, "url" to "https://img.example/1.jpg", "title" to "One", "sortId" to 1)
        // Belongs to another album and must not appear in album 7's list.
        insert(SQLDatabaseNew.TABLE_ALBUM_IMAGES, "albumId" to 8, "url" to "https://img.example/other.jpg", "sortId" to 1)

        val images = DBAlbumsManager.getInstance().getAlbumImages(7)
        // Ordered by sortId ascending: sortId 1 before 2.
        assertEquals(listOf("https://img.example/1.jpg", "https://img.example/2.jpg"), images.map { it.url })
        assertEquals("One", images[0].title)

        // Deletes everything; reading album 7 afterwards gives an empty list, not an error.
        assertTrue(DBGeneralManager.getInstance().deleteDatabase())
        assertEquals(0, DBAlbumsManager.getInstance().getAlbumImages(7).size)
    }
}
