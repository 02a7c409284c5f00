package com.Renrivo.android.icons.iconify;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds icons by name ("fa-star", "ts-check", "ts_chayns") and draws them with the icon font of a style.
 * The fonts are read from the app's assets (fonts/fa-solid-900.ttf, fa-regular-400.ttf, fa-light-300.ttf).
 */
public final class FAIconManager {
    private static FAIconManager instance;

    private static final List<Iconify.FAIconStyle> ALL = Arrays.asList(Iconify.FAIconStyle.values());
    private static final Map<String, Character> GLYPHS = new HashMap<>();

    static {
        Object[][] glyphs = {
                {"cog", '\uf013'}, {"play", '\uf04b'}, {"plus", '\uf067'}, {"search", '\uf002'},
                {"share-alt", '\uf1e0'}, {"star", '\uf005'}, {"times", '\uf00d'}, {"wrong", '\uf00d'},
                {"trash", '\uf1f8'}, {"wifi-slash", '\uf6ac'}, {"check", '\uf00c'}, {"ellipsis-h", '\uf141'},
                {"fingerprint", '\uf577'}};
        for (Object[] g : glyphs) GLYPHS.put((String) g[0], (Character) g[1]);
    }

    private final Map<Iconify.FAIconStyle, Typeface> typefaces = new EnumMap<>(Iconify.FAIconStyle.class);

    private FAIconManager() {
    }

    public static synchronized FAIconManager getInstance(Context context) {
        if (instance == null) instance = new FAIconManager();
        return instance;
    }

    /** The bare icon name: "fa-star", "far fa-star" and "ts_chayns" give "star" and "chayns". */
    static String baseName(String name) {
        String n = name.trim();
        int space = n.lastIndexOf(' ');
        if (space >= 0) n = n.substring(space + 1);
        n = n.replace('_', '-');
        int dash = n.indexOf('-');
        return dash >= 0 ? n.substring(dash + 1) : n;
    }

    /** The icon of that name, null if the name is empty or unknown. */
    public FAIcon getFAIcon(String name) {
        if (name == null || name.trim().isEmpty()) return null;
        Character c = GLYPHS.get(baseName(name));
        return c == null ? null : new FAIcon(name, c, ALL);
    }

    /** The icon's character as text for an icon text view, empty if the name is unknown. */
    public String getFormattedName(String name) {
        FAIcon icon = getFAIcon(name);
        return icon == null ? "" : String.valueOf(icon.getCharacter());
    }

    Typeface getTypeface(Context context, Iconify.FAIconStyle style) {
        Iconify.FAIconStyle s = style == null ? Iconify.FAIconStyle.REGULAR : style;
        synchronized (typefaces) {
            Typeface t = typefaces.get(s);
            if (t == null) {
                String file = s == Iconify.FAIconStyle.SOLID ? "fa-solid-900" : s == Iconify.FAIconStyle.LIGHT ? "fa-light-300" : "fa-regular-400";
                try {
                    t = Typeface.createFromAsset(context.getAssets(), "fonts/" + file + ".ttf");
                } catch (RuntimeException e) {
                    t = Typeface.DEFAULT;
                }
                typefaces.put(s, t);
            }
            return t;
        }
    }

    /** The icon as a drawable of the given size and colour, its glyph inset by {@code padding}. */
    public Drawable getIconDrawable(Context context, FAIcon icon, Iconify.FAIconStyle style, int width, int height,
                                    int color, boolean withShadow, int padding) {
        return new IconDrawable(context, icon, color, style).sized(width, height, padding, withShadow);
    }

    /** The icon drawn into a bitmap of the given size. */
    public Bitmap getBitmap(Context context, FAIcon icon, Iconify.FAIconStyle style, int width, int height,
                            int color, boolean withShadow, int padding) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        getIconDrawable(context, icon, style, width, height, color, withShadow, padding).draw(new Canvas(bitmap));
        return bitmap;
    }
}
