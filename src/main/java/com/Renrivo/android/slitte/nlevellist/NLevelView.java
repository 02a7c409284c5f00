package com.Renrivo.android.slitte.nlevellist;

import android.view.View;

/**
 * Builds the row view of an N-level list item.
 */
public interface NLevelView {
    View getView(NLevelItem item);
}
