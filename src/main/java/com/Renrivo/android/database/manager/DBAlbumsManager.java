/*
 * Reads an album's images from the album-images table of the shared database, one SliderImage per
 * row. The manager is a lazily made singleton with no state of its own.
 */
package com.Renrivo.android.database.manager;

import android.database.Cursor;

import com.Renrivo.android.database.SQLDatabaseNew;
import com.Renrivo.android.slitte.data.model.SliderImage;

import java.util.ArrayList;

/** The photo albums and their images. */
public class DBAlbumsManager {
    private static DBAlbumsManager INSTANCE;

    public static synchronized DBAlbumsManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new DBAlbumsManager();
        }
        return INSTANCE;
    }

    public void clearInstance() {
        INSTANCE = null;
    }

    /** The images of an album in their order. */
    public ArrayList<SliderImage> getAlbumImages(int albumId) {
        ArrayList<SliderImage> images = new ArrayList<>();
        // Try-with-resources closes the cursor. Rows are sorted by sortId, and _id breaks ties, so
        // images with equal sort ids keep their insertion order.
        try (Cursor cursor = SQLDatabaseNew.getInstance().getReadableDatabase()
                .query(SQLDatabaseNew.TABLE_ALBUM_IMAGES, new String[]{"url", "description", "title", "dataUrl"},
                        "albumId = ?", new String[]{String.valueOf(albumId)}, null, null, "sortId, _id")) {
            while (cursor.moveToNext()) {
                // Column indexes follow the projection order: url, description, title, dataUrl. An
                // album with no rows gives an empty list.
                images.add(new SliderImage(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
            }
        }
        return images;
    }
}
