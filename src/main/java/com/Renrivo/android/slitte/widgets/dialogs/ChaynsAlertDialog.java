package com.Renrivo.android.slitte.widgets.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Renrivo.android.colors.ColorManager;

/**
 * A yes/no question in the app's colours: a message and a negative and a positive button.
 * Either button closes the dialog, then calls its listener.
 */
public class ChaynsAlertDialog {
    private final Activity activity;
    private String message;
    private String positiveText, negativeText;
    private View.OnClickListener positiveListener, negativeListener;
    private Integer positiveBackgroundColor, negativeBackgroundColor, positiveTextColor, negativeTextColor;
    private Integer backgroundColor, messageColor;

    public ChaynsAlertDialog(Activity activity) {
        this.activity = activity;
    }

    public void setPositiveBackgroundColor(int color) { positiveBackgroundColor = color; }
    public void setNegativeBackgroundColor(int color) { negativeBackgroundColor = color; }
    public void setPositiveTextColor(int color) { positiveTextColor = color; }
    public void setNegativeTextColor(int color) { negativeTextColor = color; }

    /** Takes the colours of the site's colour scheme. */
    public void setColorManager(ColorManager colorManager) {
        positiveBackgroundColor = negativeBackgroundColor = colorManager.getDialogButtonBackgroundActive();
        positiveTextColor = negativeTextColor = colorManager.getTappBackground();
        backgroundColor = colorManager.getTappBackground();
        messageColor = colorManager.getBodyText();
    }

    public void setMessage(String message) { this.message = message; }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        positiveText = text;
        positiveListener = listener;
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
    }

    public AlertDialog show() {
        float dp = activity.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * dp);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        TextView tvMessage = new TextView(activity);
        tvMessage.setText(message);
        if (messageColor != null) tvMessage.setTextColor(messageColor);
        root.addView(tvMessage);
        LinearLayout buttons = new LinearLayout(activity);
        buttons.setPadding(0, pad, 0, 0);
        root.addView(buttons);

        AlertDialog dialog = new AlertDialog.Builder(activity).setView(root).create();
        addButton(dialog, buttons, negativeText, negativeListener, negativeBackgroundColor, negativeTextColor);
        addButton(dialog, buttons, positiveText, positiveListener, positiveBackgroundColor, positiveTextColor);
        dialog.show();
        if (backgroundColor != null && dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(backgroundColor));
        }
        return dialog;
    }

    private void addButton(AlertDialog dialog, LinearLayout parent, String text, View.OnClickListener listener, Integer background, Integer textColor) {
        if (text == null) return;
        Button button = new Button(activity);
        button.setText(text);
        if (background != null) button.setBackgroundColor(background);
        if (textColor != null) button.setTextColor(textColor);
        button.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) listener.onClick(v);
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        params.setMarginStart(parent.getChildCount() > 0 ? (int) (8 * activity.getResources().getDisplayMetrics().density) : 0);
        parent.addView(button, params);
    }
}
