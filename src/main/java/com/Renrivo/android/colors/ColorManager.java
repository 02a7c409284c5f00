package com.Renrivo.android.colors;

import android.graphics.Color;

/**
 * The site's colour scheme: every colour of the app is worked out from the site's main colour and the
 * colour mode. A share p of a colour is the colour mixed with the mode's background:
 * p of the colour and (1 - p) of the background.
 */
public class ColorManager {
    public enum MODE { LIGHT, DARK, PURE }

    /** Fixed colours the schemes are built on. */
    public enum COLORS {
        WHITE(0xFFFFFFFF), BLACK(0xFF000000), BACKGROUND10(0xFF1E1E1E);

        private final int color;

        COLORS(int color) {
            this.color = color;
        }

        public int getColor() {
            return color;
        }
    }

    public static ColorManager INSTANCE;
    private static int lastColor = 0xFF6E6E6E;
    private static MODE lastMode = MODE.LIGHT;

    private final int color;
    private final MODE mode;

    public ColorManager(int color, MODE mode) {
        this.color = color;
        this.mode = mode == null ? MODE.LIGHT : mode;
    }

    /** Sets the scheme for the whole app and returns it. */
    public static ColorManager initialize(int color, MODE mode) {
        lastColor = color;
        lastMode = mode;
        INSTANCE = new ColorManager(color, mode);
        return INSTANCE;
    }

    /** The app's scheme; after {@link #clearInstance()} it is built again from the last colour and mode. */
    public static ColorManager getINSTANCE() {
        if (INSTANCE == null) INSTANCE = new ColorManager(lastColor, lastMode);
        return INSTANCE;
    }

    /** Drops the scheme, so that its colours are worked out again. */
    public static void clearInstance() {
        INSTANCE = null;
    }

    /** Mixes {@code percent} of {@code color} with (1 - percent) of {@code background}, channel by channel. */
    public int calculateColor(float percent, int color, int background) {
        return Color.argb(
                mix(percent, Color.alpha(color), Color.alpha(background)),
                mix(percent, Color.red(color), Color.red(background)),
                mix(percent, Color.green(color), Color.green(background)),
                mix(percent, Color.blue(color), Color.blue(background)));
    }

    private static int mix(float percent, int a, int b) {
        return Math.round(a * percent + b * (1 - percent));
    }

    public MODE getMode() {
        return mode;
    }

    private int background() {
        return mode == MODE.DARK ? COLORS.BACKGROUND10.getColor() : COLORS.WHITE.getColor();
    }

    private boolean dark() {
        return mode == MODE.DARK;
    }

    /** The main colour at the given share over the mode's background (1 = main colour, 0.1 = light tint). */
    public int getColor(float percent) {
        return calculateColor(percent, color, background());
    }

    /** Page background: a light tint in light mode, a dark tint in dark mode, plain white in pure mode. */
    public int getTappBackground() {
        switch (mode) {
            case DARK:
                return calculateColor(0.1f, color, COLORS.BACKGROUND10.getColor());
            case PURE:
                return COLORS.WHITE.getColor();
            default:
                return calculateColor(0.07f, color, COLORS.WHITE.getColor());
        }
    }

    /** Action and status bar: the page background, so that the bars and the page are one surface. */
    public int getToolbar() {
        return getTappBackground();
    }

    public int getStatusBar() {
        return getToolbar();
    }

    /** Icons and active texts on the bars and menus: the main colour, white in dark mode. */
    public int getMenuActiveIcon() {
        return dark() ? COLORS.WHITE.getColor() : color;
    }

    public int getMenuActiveText() {
        return getMenuActiveIcon();
    }

    public int getBodyText() {
        return dark() ? COLORS.WHITE.getColor() : 0xFF222222;
    }

    public int getTitle() {
        return dark() ? calculateColor(0.5f, color, COLORS.WHITE.getColor()) : color;
    }

    public int getWaitcursor() {
        return color;
    }

    public int getMenuInActiveIcon() {
        return getColor(0.6f);
    }

    public int getMenuActiveBackground() {
        return getColor(0.2f);
    }

    public int getMenuInActiveBackground() {
        return getTappBackground();
    }

    public int getMenuGroupExpandBackground() {
        return getColor(0.1f);
    }

    public int getMenuAdminOnlyText() {
        return getColor(0.5f);
    }

    /** Background of a list entry: white in light modes, a lighter dark tint in dark mode. */
    public int getEntryBackground() {
        return dark() ? calculateColor(0.15f, color, COLORS.BACKGROUND10.getColor()) : COLORS.WHITE.getColor();
    }

    public int getProgressBarBackground() {
        return getColor(0.2f);
    }

    public int getDialogButtonBackgroundActive() {
        return color;
    }
}
