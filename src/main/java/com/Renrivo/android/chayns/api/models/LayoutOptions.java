/*
 * Holds a tapp's view mode as an int, to be compared with the ViewModes constants.
 */
package com.Renrivo.android.chayns.api.models;

/** How a tapp is laid out. */
public class LayoutOptions {
    private int viewMode;

    public int getViewMode() { return viewMode; }

    public static final class ViewModes {
        public static final int NORMAL = 0;
        public static final int EXCLUSIVE = 1;

        /**
         * The private constructor leaves ViewModes a holder of constants only.
         */
        private ViewModes() {
        }
    }
}
