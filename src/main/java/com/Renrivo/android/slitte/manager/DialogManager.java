/*
 * Shows simple AlertDialogs from an Activity: an OK message parsed from HTML, a message with one
 * or two buttons, and a password prompt. Button taps reach View.OnClickListener callbacks, with
 * the tapped Button as the view. The password prompt can dismiss itself after a given number of
 * seconds.
 */
package com.Renrivo.android.slitte.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import androidx.core.text.HtmlCompat;

import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;

/** Plain native dialogs: a message (HTML, e.g. with {@code <br>} line breaks) with OK, a message with two buttons, a password input. */
public class DialogManager {

    private DialogManager() {
    }

    /**
     * Adapts a View.OnClickListener to a dialog button listener. A null listener gives a button
     * that only closes the dialog.
     */
    private static DialogInterface.OnClickListener forward(final View.OnClickListener listener) {
        return (dialog, which) -> {
            if (listener != null) {
                // which is BUTTON_POSITIVE or BUTTON_NEGATIVE here, so getButton returns the
                // button that was tapped.
                listener.onClick(((AlertDialog) dialog).getButton(which));
            }
        };
    }

    public static AlertDialog showOkDialog(Activity activity, String text, View.OnClickListener onOk, boolean cancelable) {
        // The text is parsed as legacy HTML, so a tag like <br> becomes a line break and plain
        // text shows as it is.
        return show(activity, null, HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY), activity.getString(android.R.string.ok), onOk, null, null, cancelable);
    }

    public static AlertDialog show(Activity activity, String title, CharSequence message, String positiveText,
                                   View.OnClickListener onPositive, String negativeText, View.OnClickListener onNegative,
                                   boolean cancelable) {
        // With no activity, or one that is finishing, nothing is shown and callers get null.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positiveText, forward(onPositive));
        // An empty title counts as none, so no title area is shown.
        if (title != null && !title.isEmpty()) {
            builder.setTitle(title);
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, forward(onNegative));
        }
        return builder.show();
    }

    /**
     * Asks for a password; the callback gets the text on OK (null on cancel). With {@code automaticClose}
     * seconds above 0 the dialog closes by itself after that time.
     */
    public static AlertDialog showInputDialog(Activity activity, int titleRes, final IValueCallback<String> callback,
                                              int automaticClose) {
        final EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Closing with back or a tap outside runs neither button listener, so the callback is not
        // called then.
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(titleRes)
                .setView(input)
                .setPositiveButton(android.R.string.ok, (d, w) -> callback.callback(input.getText().toString()))
                .setNegativeButton(android.R.string.cancel, (d, w) -> callback.callback(null))
                .show();
        if (automaticClose > 0) {
            // For example, automaticClose 5 closes the dialog after 5000 ms and reports null, like
            // cancel. If the user answered first, the dialog is no longer showing and nothing
            // happens.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    callback.callback(null);
                }
            }, automaticClose * 1000L);
        }
        return dialog;
    }
}
