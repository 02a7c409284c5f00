/*
 * Shows one snackbar at a time for the pages and remembers it in current, so the next call can
 * dismiss it. Options is a fluent holder of the settings; showSnackbar reads its fields directly
 * and applies only the colours that differ from NO_COLOR. The dismissal callback clears current
 * only when it still refers to the bar being dismissed, and runs onDismiss for every way of going
 * away except a tap on the action.
 */
package com.Renrivo.android.slitte.manager;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

/** Shows the pages' snackbars (message, optional action, colours, duration or permanent). */
public class SnackbarManager {
    /** Colour values at this are not set. */
    public static final int NO_COLOR = Integer.MIN_VALUE;
    private static SnackbarManager INSTANCE;

    /**
     * The snackbar last shown, or null once it was dismissed.
     */
    private Snackbar current;

    public static synchronized SnackbarManager getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = new SnackbarManager();
        }
        return INSTANCE;
    }

    public static class Options {
        String message;
        int messageColor = NO_COLOR;
        String icon;
        String iconStyle;
        int iconColor = NO_COLOR;
        String action;
        int actionColor = NO_COLOR;
        int backgroundColor = NO_COLOR;
        boolean permanent;
        /**
         * Only read when permanent is false.
         */
        int duration;

        public Options setMessage(String message) { this.message = message; return this; }
        public Options setMessageColor(int color) { this.messageColor = color; return this; }
        public Options setIcon(String icon) { this.icon = icon; return this; }
        public Options setIconStyle(String iconStyle) { this.iconStyle = iconStyle; return this; }
        public Options setIconColor(int color) { this.iconColor = color; return this; }
        public Options setAction(String action) { this.action = action; return this; }
        public Options setActionColor(int color) { this.actionColor = color; return this; }
        public Options setBackgroundColor(int color) { this.backgroundColor = color; return this; }
        public Options setPermanent(boolean permanent) { this.permanent = permanent; return this; }
        /** Milliseconds; 0 or less takes the long default. */
        public Options setDuration(int duration) { this.duration = duration; return this; }
    }

    /**
     * Shows the snackbar in the container (replacing one still shown); {@code onAction} runs when its
     * action is tapped, {@code onDismiss} when it goes away otherwise.
     */
    public void showSnackbar(View container, Options options, View.OnClickListener onAction, Runnable onDismiss) {
        if (current != null) {
            // The old bar reports its dismissal later through its own callback, which runs its own
            // onDismiss.
            current.dismiss();
        }
        // Example: permanent wins over any duration; duration 3000 shows the bar for 3 s; 0 or -5
        // gives LENGTH_LONG.
        int length = options.permanent ? Snackbar.LENGTH_INDEFINITE
                : options.duration > 0 ? options.duration : Snackbar.LENGTH_LONG;
        // A null message shows as empty text.
        final Snackbar snackbar = Snackbar.make(container, options.message == null ? "" : options.message, length);
        // Without action text, no action button is added and onAction is never called.
        if (options.action != null) {
            snackbar.setAction(options.action, onAction);
            if (options.actionColor != NO_COLOR) {
                snackbar.setActionTextColor(options.actionColor);
            }
        }
        if (options.backgroundColor != NO_COLOR) {
            snackbar.setBackgroundTint(options.backgroundColor);
        }
        if (options.messageColor != NO_COLOR) {
            // The colour is set on the snackbar's Material text view; if that view is not found,
            // the colour stays as it is.
            TextView text = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
            if (text != null) {
                text.setTextColor(options.messageColor);
            }
        }
        snackbar.addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
            @Override
            public void onDismissed(Snackbar bar, int event) {
                // When a replaced bar reports its dismissal, current may already hold the new bar,
                // which must not be cleared.
                if (current == bar) {
                    current = null;
                }
                // onAction already handled a tap on the action, so onDismiss is skipped for it.
                if (event != DISMISS_EVENT_ACTION && onDismiss != null) {
                    onDismiss.run();
                }
            }
        });
        current = snackbar;
        snackbar.show();
    }
}
