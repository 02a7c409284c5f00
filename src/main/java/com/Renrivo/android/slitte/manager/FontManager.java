package com.Renrivo.android.slitte.manager;

import android.content.Context;
import android.graphics.Typeface;

import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.utils.Preferences;
import com.renrivo.javaLogger.Log;

/**
 * The app's fonts. Headings use the font asset {@link #getFontName()} (the app's headline font unless the
 * internal settings chose another, PREF_INTERNAL_FONT_SELECTION); texts use the system font, or the chosen
 * font's regular and bold faces when one was chosen.
 */
public class FontManager {
    private static final String TAG = "FontManager";
    static final String DEFAULT_FONT = "TobitHeadline";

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

    /** Reads the chosen font; a chosen font's faces replace the system font for texts. */
    public static void initialize(Context context) {
        String selected = Preferences.getPreference(context, Globals.PREF_INTERNAL_FONT_SELECTION, (String) null);
        fontName = selected == null ? DEFAULT_FONT : selected;
        NORMAL = selected == null ? Typeface.DEFAULT : load(context, selected + "-Regular.ttf", Typeface.DEFAULT);
        BOLD = selected == null ? Typeface.DEFAULT_BOLD : load(context, selected + "-Bold.ttf", Typeface.DEFAULT_BOLD);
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

    /** The asset of the heading font. */
    public static String getFontName() {
        return fontName + ".ttf";
    }
}
