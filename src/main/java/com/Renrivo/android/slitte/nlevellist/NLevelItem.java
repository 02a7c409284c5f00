package com.Renrivo.android.slitte.nlevellist;

import android.view.View;

/**
 * An N-level list item wrapping an object (a TabWrap in the left menu), with its parent and the view builder of its row.
 */
public class NLevelItem implements NLevelListItem {
    private final Object wrappedObject;
    private final NLevelItem parent;
    private final NLevelView nLevelView;
    private boolean isExpanded = false;
    private int parentId;
    /** True for a group whose children are listed under it. */
    public boolean hasChilds = false;

    public NLevelItem(Object wrappedObject, NLevelItem parent, NLevelView nLevelView) {
        this.wrappedObject = wrappedObject;
        this.parent = parent;
        this.nLevelView = nLevelView;
    }

    public Object getWrappedObject() {
        return wrappedObject;
    }

    @Override
    public boolean isExpanded() {
        return isExpanded;
    }

    /** Every item of the list can be tapped. */
    public boolean isEnabled() {
        return true;
    }

    @Override
    public NLevelListItem getParent() {
        return parent;
    }

    @Override
    public View getView() {
        return nLevelView.getView(this);
    }

    @Override
    public void toggle() {
        isExpanded = !isExpanded;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }
}
