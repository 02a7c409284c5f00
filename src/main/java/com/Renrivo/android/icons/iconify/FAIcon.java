package com.Renrivo.android.icons.iconify;

import java.util.List;

/** One icon of the icon font: its name, its character and the styles it is drawn in. */
public class FAIcon {
    private final String name;
    private final char character;
    private final List<Iconify.FAIconStyle> styles;

    public FAIcon(String name, char character, List<Iconify.FAIconStyle> styles) {
        this.name = name;
        this.character = character;
        this.styles = styles;
    }

    public String getName() {
        return name;
    }

    public char getCharacter() {
        return character;
    }

    /** The styles the icon exists in, the preferred one first. */
    public List<Iconify.FAIconStyle> getStyles() {
        return styles;
    }
}
