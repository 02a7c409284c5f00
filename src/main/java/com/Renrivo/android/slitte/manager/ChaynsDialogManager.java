/*
 * Builds native AlertDialogs for bridge calls: a message with two buttons, a text input, and a
 * single or multiple choice list. showDialog, showSelectDialog and showInputDialog all go through
 * build. build ties both buttons, the cancel listener and the close timers to one Answer, so
 * whichever fires first produces the only callback. Colors equal to NO_COLOR leave the theme's
 * color in place. Buttons are styled once the dialog shows, and timers run on the main looper and
 * act only while the dialog is still visible.
 */
package com.Renrivo.android.slitte.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Renrivo.android.chayns.calls.action.general.ShowDialogCall;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.widgets.dialogs.callbacks.SelectDialogCallback;
import com.Renrivo.android.slitte.widgets.dialogs.models.ChaynsSelectDialogListItem;

import java.util.ArrayList;

/**
 * The native dialogs pages open through the bridge: a message with two buttons, an input and a
 * (multi) select list. Button answers: 1 positive, 0 negative, -1 cancelled. A button with a close
 * time is chosen by itself when that many seconds have passed.
 */
public class ChaynsDialogManager {
    /**
     * Marks a color that was not given: styleButton and showInputDialog skip every setter whose
     * color equals it, so the theme's color stays.
     */
    private static final int NO_COLOR = Integer.MIN_VALUE;
    /**
     * The answer codes are taken from ShowDialogCall's button types, so dialogs report the same
     * values the bridge call defines.
     */
    private static final int POSITIVE = ShowDialogCall.ButtonTypes.POSITIVE.getValue();
    private static final int NEGATIVE = ShowDialogCall.ButtonTypes.NEGATIVE.getValue();
    private static final int CANCEL = ShowDialogCall.ButtonTypes.CANCEL.getValue();

    private ChaynsDialogManager() {
    }

    /** Answers once: the first button, cancel or close time wins. */
    private static final class Answer {
        /**
         * Set by the first give; every later give is ignored.
         */
        private boolean answered;
        private final IValueCallback<Integer> callback;

        Answer(IValueCallback<Integer> callback) {
            this.callback = callback;
        }

        /**
         * Only the first call reaches the callback. For example, a tap on the negative button
         * followed by the positive close time yields just NEGATIVE, and the timer also finds the
         * dialog no longer showing.
         */
        synchronized void give(int buttonType) {
            if (!answered) {
                answered = true;
                callback.callback(buttonType);
            }
        }
    }

    private static void styleButton(Button button, int textColor, int backgroundColor) {
        // getButton returns null for a button that was never added, e.g. when there is no negative
        // text.
        if (button == null) {
            return;
        }
        if (textColor != NO_COLOR) {
            button.setTextColor(textColor);
        }
        if (backgroundColor != NO_COLOR) {
            button.setBackgroundColor(backgroundColor);
        }
    }

    /**
     * Turns a prepared builder into a dialog and shows it unless the activity is finishing. The
     * dialog is returned either way. A null button text leaves that button out and also switches
     * off its close time.
     */
    private static AlertDialog build(Activity activity, AlertDialog.Builder builder, boolean cancelable,
                                     String positiveText, int positiveTextColor, int positiveBackgroundColor, int positiveCloseTime,
                                     String negativeText, int negativeTextColor, int negativeBackgroundColor, int negativeCloseTime,
                                     final Answer answer) {
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, (d, w) -> answer.give(POSITIVE));
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, (d, w) -> answer.give(NEGATIVE));
        }
        builder.setCancelable(cancelable);
        // Back or a tap outside reports CANCEL. When cancelable is false, only the buttons and
        // timers can answer.
        builder.setOnCancelListener(d -> answer.give(CANCEL));
        final AlertDialog dialog = builder.create();
        // AlertDialog has no button views before it is shown, so styling waits for the show
        // listener.
        dialog.setOnShowListener(d -> {
            styleButton(dialog.getButton(AlertDialog.BUTTON_POSITIVE), positiveTextColor, positiveBackgroundColor);
            styleButton(dialog.getButton(AlertDialog.BUTTON_NEGATIVE), negativeTextColor, negativeBackgroundColor);
        });
        // Timers start when build runs, before the dialog shows: a close time of 3 fires 3000 ms
        // later. A missing button passes 0, which closeAfter ignores.
        closeAfter(dialog, positiveText != null ? positiveCloseTime : 0, answer, POSITIVE);
        closeAfter(dialog, negativeText != null ? negativeCloseTime : 0, answer, NEGATIVE);
        // With a finishing activity the dialog is only created. Its timers then find it not
        // showing, so the callback is never called.
        if (!activity.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    private static void closeAfter(final AlertDialog dialog, int seconds, final Answer answer, final int buttonType) {
        // Zero or negative seconds means no automatic close.
        if (seconds <= 0) {
            return;
        }
        // The delay is computed as a long, so large second counts do not overflow int.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // A dialog already closed by a tap or cancel is left alone.
            if (dialog.isShowing()) {
                answer.give(buttonType);
                // The answer is given before dismissing. dismiss does not run the cancel listener,
                // so no CANCEL follows.
                dialog.dismiss();
            }
        }, seconds * 1000L);
    }

    public static Dialog showDialog(Activity activity, String title, String message, boolean cancelable,
                                    String positiveText, int positiveTextColor, int positiveBackgroundColor, String positiveIcon,
                                    String negativeText, int negativeTextColor, int negativeBackgroundColor, String negativeIcon,
                                    int positiveCloseTime, int negativeCloseTime, IValueCallback<Integer> callback) {
        // Title and message go straight onto the builder. Each call gets a fresh Answer, so
        // answers never carry over between dialogs.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(message);
        return build(activity, builder, cancelable, positiveText, positiveTextColor, positiveBackgroundColor, positiveCloseTime,
                negativeText, negativeTextColor, negativeBackgroundColor, negativeCloseTime, new Answer(callback));
    }

    /** Facebook friends cannot be listed (the app never initializes the Facebook SDK): the page gets no selection. */
    public static Dialog showFBFriendsDialog(Activity activity, Object callbackManager, String title, String message, boolean cancelable,
                                             String positiveText, int positiveTextColor, int positiveBackgroundColor, String positiveIcon,
                                             String negativeText, int negativeTextColor, int negativeBackgroundColor, String negativeIcon,
                                             boolean multiselect, ArrayList<String> fbIDsToHide, boolean displayMe,
                                             int positiveCloseTime, int negativeCloseTime, IValueCallback<SelectDialogCallback> callback) {
        // The callback is called at once with null, and no dialog is returned, so callers get a
        // null Dialog here.
        callback.callback(null);
        return null;
    }

    public static Dialog showSelectDialog(Activity activity, String title, String message, boolean cancelable,
                                          String positiveText, int positiveTextColor, int positiveBackgroundColor, String positiveIcon,
                                          String cancelText, int cancelTextColor, int cancelBackgroundColor, String cancelIcon,
                                          boolean multiselect, boolean quickfind, final ArrayList<ChaynsSelectDialogListItem> list,
                                          int positiveCloseTime, int cancelCloseTime, final IValueCallback<SelectDialogCallback> callback) {
        // A null list counts as empty and gives a dialog with no items.
        final int size = list == null ? 0 : list.size();
        final String[] values = new String[size];
        // checked holds the current selection. It is seeded from each item's selected flag and
        // read only when the answer is given.
        final boolean[] checked = new boolean[size];
        for (int i = 0; i < size; i++) {
            values[i] = list.get(i).getValue();
            checked[i] = list.get(i).isSelected();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title);
        // The item listener is built before the Answer exists, so it reaches the Answer through
        // this one-slot holder. The holder is filled below before the dialog shows, so any tap
        // finds it set.
        final Answer[] answerRef = new Answer[1];
        if (multiselect) {
            // Multi-select only records each toggle; the answer waits for a button, cancel or
            // close time.
            builder.setMultiChoiceItems(values, checked, (d, which, isChecked) -> checked[which] = isChecked);
        } else {
            // a single choice answers at once, like the positive button
            builder.setItems(values, (d, which) -> {
                // Tapping item 2 of 4 leaves checked as false, false, true, false, so only the
                // tapped item is returned.
                for (int i = 0; i < size; i++) {
                    checked[i] = i == which;
                }
                answerRef[0].give(POSITIVE);
            });
        }
        answerRef[0] = new Answer(buttonType -> {
            ArrayList<ChaynsSelectDialogListItem> selection = new ArrayList<>();
            // Only a positive answer collects a selection. Negative and cancel pass an empty list,
            // not null.
            if (buttonType == POSITIVE) {
                for (int i = 0; i < size; i++) {
                    if (checked[i]) {
                        // Items come back in list order, not in the order they were ticked.
                        selection.add(list.get(i));
                    }
                }
            }
            callback.callback(new SelectDialogCallback(buttonType, selection));
        });
        // cancelText takes the negative button's slot, so that button answers NEGATIVE, not
        // CANCEL.
        return build(activity, builder, cancelable, positiveText, positiveTextColor, positiveBackgroundColor, positiveCloseTime,
                cancelText, cancelTextColor, cancelBackgroundColor, cancelCloseTime, answerRef[0]);
    }

    /**
     * Stacks an optional message above one EditText in a vertical layout, then hands the options'
     * button settings to build.
     */
    public static Dialog showInputDialog(Activity activity, final Options options) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        if (options.message != null) {
            TextView text = new TextView(activity);
            text.setText(options.message);
            layout.addView(text);
        }
        final EditText input = new EditText(activity);
        input.setText(options.text);
        input.setHint(options.hintText);
        if (options.hintTextColor != NO_COLOR) {
            input.setHintTextColor(options.hintTextColor);
        }
        if (options.inputTextColor != NO_COLOR) {
            input.setTextColor(options.inputTextColor);
        }
        // Any other input type keeps the EditText's default input type.
        if (options.inputType == ShowDialogCall.InputType.PASSWORD) {
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else if (options.inputType == ShowDialogCall.InputType.NUMBER) {
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        layout.addView(input);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(options.title).setView(layout);
        Answer answer = new Answer(buttonType -> {
            if (options.callback != null) {
                // A cancel yields null text. Both buttons and any close time report whatever is
                // typed at that moment, which may be empty.
                options.callback.callback(new DialogResponse(buttonType, buttonType == CANCEL ? null : input.getText().toString()));
            }
        });
        // The options' collapse times serve as the buttons' close times.
        return build(activity, builder, options.cancelable,
                options.positiveButtonText, options.positiveButtonTextColor, options.positiveButtonBackgroundColor, options.positiveCollapseTime,
                options.negativeButtonText, options.negativeButtonTextColor, options.negativeButtonBackgroundColor, options.negativeCollapseTime,
                answer);
    }

    /** The answer of an input dialog. */
    public static class DialogResponse {
        private final int buttonType;
        private final String text;

        public DialogResponse(int buttonType, String text) {
            this.buttonType = buttonType;
            this.text = text;
        }

        public int getButtonType() {
            return buttonType;
        }

        public String getText() {
            return text;
        }
    }

    /** What an input dialog shows. */
    public static class Options {
        /**
         * These fields are package-private and read directly by showInputDialog; the setters below
         * fill them from outside the package.
         */
        String title;
        String text;
        String message;
        String hintText;
        /**
         * cancelable starts true, every color starts as NO_COLOR, and the input type starts as
         * plain text.
         */
        boolean cancelable = true;
        String positiveButtonText;
        String negativeButtonText;
        String positiveIcon;
        String negativeIcon;
        /**
         * In seconds; the default of 0 means the button never closes the dialog by itself.
         */
        int positiveCollapseTime;
        int negativeCollapseTime;
        int positiveButtonTextColor = NO_COLOR;
        int positiveButtonBackgroundColor = NO_COLOR;
        int negativeButtonTextColor = NO_COLOR;
        int negativeButtonBackgroundColor = NO_COLOR;
        int hintTextColor = NO_COLOR;
        int inputTextColor = NO_COLOR;
        ShowDialogCall.InputType inputType = ShowDialogCall.InputType.TEXT;
        IValueCallback<DialogResponse> callback;

        public void setTitle(String title) { this.title = title; }
        public void setText(String text) { this.text = text; }
        public void setMessage(String message) { this.message = message; }
        public void setHintText(String hintText) { this.hintText = hintText; }
        public void setCancelable(boolean cancelable) { this.cancelable = cancelable; }
        public void setPositiveButtonText(String text) { this.positiveButtonText = text; }
        public void setNegativeButtonText(String text) { this.negativeButtonText = text; }
        public void setPositiveIcon(String icon) { this.positiveIcon = icon; }
        public void setNegativeIcon(String icon) { this.negativeIcon = icon; }
        public void setPositiveCollapseTime(int seconds) { this.positiveCollapseTime = seconds; }
        public void setNegativeCollapseTime(int seconds) { this.negativeCollapseTime = seconds; }
        public void setPositiveButtonTextColor(int color) { this.positiveButtonTextColor = color; }
        public void setPositiveButtonBackgroundColor(int color) { this.positiveButtonBackgroundColor = color; }
        public void setNegativeButtonTextColor(int color) { this.negativeButtonTextColor = color; }
        public void setNegativeButtonBackgroundColor(int color) { this.negativeButtonBackgroundColor = color; }
        public void setHintTextColor(int color) { this.hintTextColor = color; }
        public void setInputTextColor(int color) { this.inputTextColor = color; }
        public void setInputType(ShowDialogCall.InputType inputType) { this.inputType = inputType; }
        public void setCallback(IValueCallback<DialogResponse> callback) { this.callback = callback; }
    }
}
