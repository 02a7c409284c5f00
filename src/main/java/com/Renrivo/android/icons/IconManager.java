package com.Renrivo.android.icons;

import com.Renrivo.android.icons.iconify.FAIconManager;

/** Icon texts for icon text views. */
public final class IconManager {
    private static final IconManager INSTANCE = new IconManager();

    private IconManager() {
    }

    public static IconManager getINSTANCE() {
        return INSTANCE;
    }

    /** The icon's character as the text of an icon text view ("ts-check", "fa-play"). */
    public String getFontAwesomeIcon(String name) {
        return FAIconManager.getInstance(null).getFormattedName(name);
    }
}
