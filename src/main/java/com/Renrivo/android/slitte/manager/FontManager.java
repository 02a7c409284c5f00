package com.Renrivo.android.slitte.manager;

import android.content.Context;
import android.graphics.Typeface;

import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.utils.Preferences;
import com.renrivo.javaLogger.Log;

/**
 * The app's text font: the one chosen in the internal settings (PREF_INTERNAL_FONT_SELECTION), read
 * from the app's assets; without such an asset the system font is used.
 */
public class FontManager {
    private static final String TAG = "FontManager";
    static final String DEFAULT_FONT = "Roboto";

    public static Typeface NORMAL = Typeface.DEFAULT;
    public static Typeface BOLD = Typeface.DEFAULT_BOLD;

    private static FontManager INSTANCE;
    private static String fontName = DEFAULT_FONT;

    public static synchronized FontManager getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = new FontManager();
        }
        return INSTANCE;
    }

    /** Loads the chosen font's regular and bold faces. */
    public static void initialize(Context context) {
        fontName = Preferences.getPreference(context, Globals.PREF_INTERNAL_FONT_SELECTION, DEFAULT_FONT);
        NORMAL = load(context, getFontName(), Typeface.DEFAULT);
        BOLD = load(context, "fonts/" + fontName + "-Bold.ttf", Typeface.DEFAULT_BOLD);
        getINSTANCE();
    }

    private static Typeface load(Context context, String asset, Typeface fallback) {
        try {
            return Typeface.createFromAsset(context.getAssets(), asset);
        } catch (RuntimeException e) {
            Log.v(TAG, "Font " + asset + " not found, using the system font");
            return fallback;
        }
    }

    /** The asset path of the regular face. */
    public static String getFontName() {
        return "fonts/" + fontName + "-Regular.ttf";
    }
}
