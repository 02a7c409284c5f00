/*
 * Keeps per-tapp timestamps for the title image, the title video and the second-layer image, each
 * as a JSON map of tapp id to timestamp stored under its own preference key, and deletes the
 * matching cached files. The public getters and setters only pass their key on to
 * getTitleTimestamp and setTitleTimestamp, which decode the whole map with Gson. The getter reads
 * one entry and the setter changes one entry before writing the whole map back. A tapp with no
 * stored entry reads as -1.
 */
package com.Renrivo.android.helpers;

import android.text.TextUtils;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.utils.Preferences;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renrivo.javaLogger.Log;
import com.renrivo.loggerInterface.LogData;

import java.lang.reflect.Type;
import java.util.HashMap;

public class CoverImageHelper {
    private final static String TAG = "CoverImageHelper";

    public static int getTitleImageTimestamp(int tappId) {
        return getTitleTimestamp(tappId, "PREFERENCES_TAPP_TITLE_IMAGE_TIMESTAMPS");
    }

    public static int getTitleVideoTimestamp(int tappId) {
        return getTitleTimestamp(tappId, "PREFERENCES_TAPP_TITLE_VIDEO_TIMESTAMPS");
    }

	public static int getTitleSecondLayerTimestamp(int tappId) {
		return getTitleTimestamp(tappId, "PREFERENCES_TAPP_SECOND_LAYER_IMAGE_TIMESTAMPS");
	}

    /**
     * Example: with {"7":1200} stored, tappId 7 returns 1200 and tappId 8 returns -1; a missing or
     * empty preference also gives -1.
     */
    private static int getTitleTimestamp(int tappId, String preferencesKey) {
        String timestampString = Preferences.getPreference(SlitteApp.Companion.getAppContext(), preferencesKey, null);
        if (!TextUtils.isEmpty(timestampString)) {
            Gson gson = new Gson();
            Type type = new TypeToken<HashMap<Integer, Integer>>() {
            }.getType();
            HashMap<Integer, Integer> map = gson.fromJson(timestampString, type);
            try {
                // For an absent key, get returns a null Integer, and unboxing it to int throws the
                // NullPointerException caught below, so the method falls through to -1; the same
                // happens when the JSON decodes to a null map.
                return map.get(tappId);
            }
            catch (NullPointerException npe) {
                // nothing to do here
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    public static void setTitleImageTimestamp(int tappId, int timestamp, boolean deleteTimestamp) {
        setTitleTimestamp(tappId, timestamp, deleteTimestamp, "PREFERENCES_TAPP_TITLE_IMAGE_TIMESTAMPS");
    }

    public static void setTitleVideoTimestamp(int tappId, int timestamp, boolean deleteTimestamp) {
        setTitleTimestamp(tappId, timestamp, deleteTimestamp, "PREFERENCES_TAPP_TITLE_VIDEO_TIMESTAMPS");
    }

	public static void setTitleSecondLayerTimestamp(int tappId, int timestamp, boolean deleteTimestamp) {
		setTitleTimestamp(tappId, timestamp, deleteTimestamp, "PREFERENCES_TAPP_SECOND_LAYER_IMAGE_TIMESTAMPS");
	}

    /**
     * Read-modify-write of the whole map. Example: with {"7":1200} stored, (7, 1500, false) saves
     * {"7":1500}, and (7, 0, true) saves {}.
     */
    private static void setTitleTimestamp(int tappId, int timestamp, boolean deleteTimestamp, String preferencesKey) {
        Gson gson = new Gson();
        String savedTimestamps = Preferences.getPreference(SlitteApp.Companion.getAppContext(), preferencesKey, null);
        HashMap<Integer, Integer> timestamps = new HashMap<>();

        if (!TextUtils.isEmpty(savedTimestamps)) {
            Type type = new TypeToken<HashMap<Integer, Integer>>() {
            }.getType();
            if (type != null) {
				HashMap<Integer, Integer> fromJson = gson.fromJson(savedTimestamps, type);
				// A null decode result leaves the empty map in place, so the write below still
				// succeeds.
				if (fromJson != null) {
					timestamps = fromJson;
				}
				timestamps.remove(tappId);
            } else {
                Log.e(TAG, "Unable to determine type for gson", new LogData().add("tappId", tappId).add("timestamp", timestamp).add("remove", deleteTimestamp).add("preferenceName", preferencesKey).add("timestampString", savedTimestamps));
            }
        }

        // When deleting, the entry removed above stays removed and timestamp is ignored.
        if (!deleteTimestamp) {
            timestamps.put(tappId, timestamp);
        }

        // Writes the map even when nothing changed, so the key always holds valid JSON afterwards.
        Preferences.setPreference(SlitteApp.Companion.getAppContext(), preferencesKey, gson.toJson(timestamps));
    }

    public static void deleteTitleImageFile(int tappId) {
        deleteTitleFile(tappId, "background_image.png");
    }

    /**
     * Removes both the final video file and its temporary copy.
     */
    public static void deleteTitleVideoFile(int tappId) {
        deleteTitleFile(tappId, "background_title_video.mp4");
        deleteTitleFile(tappId, "background_title_video_temp.mp4");
    }

	public static void deleteTitleSecondLayerFile(int tappId) {
		deleteTitleFile(tappId, "background_second_layer.png");
	}

    /**
     * The path is built from the TappCover image type, the file name and the tapp id as a string.
     */
    private static void deleteTitleFile(int tappId, String filename) {
        String filePath = FileManager.getImagePath(
                SlitteApp.Companion.getAppContext(),
                FileManager.eImageTypes.TappCover,
                filename,
                String.valueOf(tappId)
        );

        FileManager.deleteFile(filePath);
    }
}
