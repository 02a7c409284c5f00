/*
 * Draws a titled group of the settings screens, adding space above its title unless it is the
 * first group, and optionally making the title bold. The flags are fixed when the group is built
 * and applied each time its row view is bound.
 */
package com.Renrivo.android.slitte.fragments.preference;

import android.content.Context;
import android.graphics.Typeface;
import android.preference.PreferenceCategory;
import android.view.View;
import android.widget.TextView;

/**
 * A titled group of the settings screens.
 * isFirst: the group at the top (no space above it); showSpace: space above the title; boldTitle: title in bold.
 */
public class CustomPreferenceCategory extends PreferenceCategory {
    private final boolean isFirst;
    private final boolean showSpace;
    private final boolean boldTitle;

    public CustomPreferenceCategory(Context context) {
        this(context, false, true, false);
    }

    public CustomPreferenceCategory(Context context, boolean isFirst, boolean showSpace) {
        this(context, isFirst, showSpace, false);
    }

    public CustomPreferenceCategory(Context context, boolean isFirst, boolean showSpace, boolean boldTitle) {
        super(context);
        this.isFirst = isFirst;
        this.showSpace = showSpace;
        this.boldTitle = boldTitle;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // This is 16 dp in pixels, e.g. 32 px at density 2.0. isFirst wins over showSpace, so the
        // first group gets 0.
        int space = !isFirst && showSpace ? (int) (16 * view.getResources().getDisplayMetrics().density) : 0;
        // Top padding is set, not added, so binding the same view again gives the same space; the
        // other three sides keep the padding they were bound with.
        view.setPadding(view.getPaddingLeft(), space, view.getPaddingRight(), view.getPaddingBottom());
        TextView title = view.findViewById(android.R.id.title);
        if (title != null && boldTitle) {
            // Passing the current typeface keeps its family and adds only bold.
            title.setTypeface(title.getTypeface(), Typeface.BOLD);
        }
    }
}
