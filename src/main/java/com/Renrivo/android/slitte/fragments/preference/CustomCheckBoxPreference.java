package com.Renrivo.android.slitte.fragments.preference;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * An entry of the settings screens: a check box setting, or (hideCheckBox) a plain entry that only
 * reacts to taps, optionally with an arrow or a value text at its end.
 */
public class CustomCheckBoxPreference extends CheckBoxPreference {
    private final boolean hideCheckBox;
    private final boolean showArrow;
    private final boolean multiLineSummary;
    private boolean checkBoxEnabled = true;
    private boolean lastItem = false;
    private String text;
    private static final String END_TAG = "end";

    public CustomCheckBoxPreference(Context context) {
        this(context, false, false, true);
    }

    public CustomCheckBoxPreference(Context context, boolean hideCheckBox) {
        this(context, hideCheckBox, hideCheckBox, true);
    }

    public CustomCheckBoxPreference(Context context, boolean hideCheckBox, boolean showArrow) {
        this(context, hideCheckBox, showArrow, true);
    }

    public CustomCheckBoxPreference(Context context, boolean hideCheckBox, boolean showArrow, boolean multiLineSummary) {
        super(context);
        this.hideCheckBox = hideCheckBox;
        this.showArrow = showArrow;
        this.multiLineSummary = multiLineSummary;
    }

    /** A plain entry showing [text] at its end. */
    public CustomCheckBoxPreference(boolean hideCheckBox, Context context, String text) {
        this(context, hideCheckBox, false, true);
        this.text = text;
    }

    /** Whether the check box (not the whole entry) can be changed. */
    public void setCheckBoxEnabled(boolean enabled) {
        checkBoxEnabled = enabled;
        notifyChanged();
    }

    /** The last entry of its group gets space below it. */
    public void setLastItem(boolean lastItem) {
        this.lastItem = lastItem;
        notifyChanged();
    }

    public void setText(String text) {
        this.text = text;
        notifyChanged();
    }

    @Override
    protected void onClick() {
        // a plain entry is no setting: a tap only runs its click listener
        if (!hideCheckBox && checkBoxEnabled) {
            super.onClick();
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        View checkBox = view.findViewById(android.R.id.checkbox);
        if (checkBox != null) {
            checkBox.setVisibility(hideCheckBox ? View.GONE : View.VISIBLE);
            checkBox.setEnabled(checkBoxEnabled);
        }
        TextView summary = view.findViewById(android.R.id.summary);
        if (summary != null) {
            summary.setSingleLine(!multiLineSummary);
        }
        ViewGroup widgetFrame = view.findViewById(android.R.id.widget_frame);
        View old = widgetFrame != null ? widgetFrame.findViewWithTag(END_TAG) : null;
        if (old != null) {
            widgetFrame.removeView(old);
        }
        if (widgetFrame != null && hideCheckBox && (text != null || showArrow)) {
            TextView end = new TextView(view.getContext());
            end.setTag(END_TAG);
            end.setText(text != null ? text : "\u203A");
            widgetFrame.addView(end);
            widgetFrame.setVisibility(View.VISIBLE);
        }
        int bottom = lastItem ? (int) (16 * view.getResources().getDisplayMetrics().density) : 0;
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), bottom);
    }
}
