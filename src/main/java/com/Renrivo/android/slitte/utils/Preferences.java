package com.Renrivo.android.slitte.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * The app's settings: values kept under a key in the default shared preferences, the same file the
 * preference screens write their keys to.
 */
public final class Preferences {
    private Preferences() {
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context != null ? context : com.Renrivo.android.slitte.SlitteApp.Companion.getAppContext());
    }

    public static boolean exists(Context context, String key) {
        return prefs(context).contains(key);
    }

    public static void removePreference(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }

    public static String getPreference(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static int getPreference(Context context, String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    public static boolean getPreference(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    /** Keeps the text; null removes the key, so that the default is read again. */
    public static void setPreference(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void setPreference(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void setPreference(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static void setPreference(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
