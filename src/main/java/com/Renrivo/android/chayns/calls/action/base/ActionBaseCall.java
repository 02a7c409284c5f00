package com.Renrivo.android.chayns.calls.action.base;

/** Reads only the call number of a page's call. */
public class ActionBaseCall {
    private int action = -1;

    /** The call number as the page sent it. */
    public int getActionNumber() {
        return action;
    }

    /** The action with this number, or null when the app knows no such number. */
    public ChaynsAction getAction() {
        ChaynsAction[] actions = ChaynsAction.values();
        return action >= 0 && action < actions.length ? actions[action] : null;
    }
}
