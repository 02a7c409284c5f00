package com.Renrivo.android.icons.iconify;

/** Names shared by the icon classes. */
public final class Iconify {
    private Iconify() {
    }

    /** Font Awesome styles; each is its own font. The server sends them as numbers. */
    public enum FAIconStyle {
        SOLID, REGULAR, LIGHT;

        /** The style for the server's number (0 solid, 1 regular, 2 light), null if unknown. */
        public static FAIconStyle fromInt(int value) {
            FAIconStyle[] styles = values();
            return value >= 0 && value < styles.length ? styles[value] : null;
        }
    }

    /** The app's own icons; a menu entry names one by {@code name()}. */
    public enum IconValue {
        ts_chayns, ts_fingerprint
    }
}
