package com.Renrivo.android.chayns.calls.action.general;

/** What the app tells a page when the colour mode changes. */
public class DesignSettingsChanged {
    public static class DesignSettingsResponse {
        private int colorMode;

        public DesignSettingsResponse(int colorMode) {
            this.colorMode = colorMode;
        }

        public DesignSettingsResponse(boolean isDarkMode) {
            this(isDarkMode ? 1 : 0);
        }
    }
}
