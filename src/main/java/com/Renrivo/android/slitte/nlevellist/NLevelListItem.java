package com.Renrivo.android.slitte.nlevellist;

import android.view.View;

/**
 * An entry of the N-level list: shown only while all its parents are expanded.
 */
public interface NLevelListItem {
    boolean isExpanded();
    void toggle();
    NLevelListItem getParent();
    View getView();
}
