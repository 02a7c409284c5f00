package com.Renrivo.android.icons.iconify;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds icons by name ("fa-star", "far fa-star", "ts-check", "ts_fingerprint") in the Font Awesome
 * catalogue and draws them with the font of a style. Fonts and catalogue come with the Font Awesome
 * package on the class path; the app's own "ts-" icons are drawn with their Font Awesome namesakes.
 */
public final class FAIconManager {
    private static final String FA = "META-INF/resources/webjars/font-awesome/5.15.4/";
    /** Own icon names whose Font Awesome namesake is called differently. */
    private static final Map<String, String> ALIASES = Collections.singletonMap("wrong", "times");

    private static FAIconManager instance;

    private Map<String, FAIcon> catalogue;
    private final Map<String, Typeface> typefaces = new HashMap<>();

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
        n = dash >= 0 ? n.substring(dash + 1) : n;
        String alias = ALIASES.get(n);
        return alias == null ? n : alias;
    }

    private synchronized Map<String, FAIcon> catalogue() {
        if (catalogue != null) return catalogue;
        Map<String, FAIcon> icons = new HashMap<>();
        InputStream in = FAIconManager.class.getClassLoader().getResourceAsStream(FA + "metadata/icons.json");
        if (in != null) {
            try (JsonReader r = new JsonReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                r.beginObject();
                while (r.hasNext()) {
                    String name = r.nextName();
                    String unicode = null;
                    List<Iconify.FAIconStyle> styles = new ArrayList<>();
                    r.beginObject();
                    while (r.hasNext()) {
                        String key = r.nextName();
                        if (key.equals("unicode") && r.peek() == JsonToken.STRING) {
                            unicode = r.nextString();
                        } else if (key.equals("styles") && r.peek() == JsonToken.BEGIN_ARRAY) {
                            r.beginArray();
                            while (r.hasNext()) {
                                String s = r.nextString();
                                if (s.equals("solid")) styles.add(Iconify.FAIconStyle.SOLID);
                                else if (s.equals("regular")) styles.add(Iconify.FAIconStyle.REGULAR);
                                else if (s.equals("light")) styles.add(Iconify.FAIconStyle.LIGHT);
                            }
                            r.endArray();
                        } else {
                            r.skipValue();
                        }
                    }
                    r.endObject();
                    if (unicode != null) icons.put(name, new FAIcon(name, (char) Integer.parseInt(unicode, 16), styles));
                }
                r.endObject();
            } catch (IOException | RuntimeException e) {
                // an unreadable catalogue leaves the icons found so far
            }
        }
        catalogue = icons;
        return icons;
    }

    /** The icon of that name, null if the name is empty or unknown. */
    public FAIcon getFAIcon(String name) {
        if (name == null || name.trim().isEmpty()) return null;
        return catalogue().get(baseName(name));
    }

    /** The icon's character as text for an icon text view, empty if the name is unknown. */
    public String getFormattedName(String name) {
        FAIcon icon = getFAIcon(name);
        return icon == null ? "" : String.valueOf(icon.getCharacter());
    }

    /**
     * The font for an icon in a style: solid, else regular (light is drawn regular); an icon without
     * solid or regular form is a brand logo and takes the brands font.
     */
    Typeface getTypeface(Context context, FAIcon icon, Iconify.FAIconStyle style) {
        String file;
        if (icon != null && icon.getStyles().isEmpty()) file = "fa-brands-400.ttf";
        else if (style == Iconify.FAIconStyle.SOLID) file = "fa-solid-900.ttf";
        else file = "fa-regular-400.ttf";
        synchronized (typefaces) {
            Typeface t = typefaces.get(file);
            if (t == null) {
                t = load(context, file);
                typefaces.put(file, t);
            }
            return t;
        }
    }

    private static Typeface load(Context context, String file) {
        File out = new File(context.getCacheDir(), file);
        try {
            if (!out.exists()) {
                try (InputStream in = FAIconManager.class.getClassLoader().getResourceAsStream(FA + "webfonts/" + file);
                     OutputStream os = new FileOutputStream(out)) {
                    if (in == null) return Typeface.DEFAULT;
                    byte[] buf = new byte[16384];
                    for (int n; (n = in.read(buf)) > 0; ) os.write(buf, 0, n);
                }
            }
            return Typeface.createFromFile(out);
        } catch (IOException | RuntimeException e) {
            out.delete();
            return Typeface.DEFAULT;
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
