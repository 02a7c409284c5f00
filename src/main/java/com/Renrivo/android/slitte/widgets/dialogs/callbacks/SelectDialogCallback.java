package com.Renrivo.android.slitte.widgets.dialogs.callbacks;

import com.Renrivo.android.slitte.widgets.dialogs.models.ChaynsSelectDialogListItem;

import java.util.ArrayList;

/**
 * Result of a native select dialog: the button pressed and the items selected.
 */
public class SelectDialogCallback {
    private final int buttonType;
    private final ArrayList<ChaynsSelectDialogListItem> selection;

    public SelectDialogCallback(int buttonType, ArrayList<ChaynsSelectDialogListItem> selection) {
        this.buttonType = buttonType;
        this.selection = selection;
    }

    public int getButtonType() {
        return buttonType;
    }

    public ArrayList<ChaynsSelectDialogListItem> getSelection() {
        return selection;
    }
}
