package com.Renrivo.android.chayns.calls.action.base;

/** The JSON envelope of a page's call: <code>{action: N, value: {...}}</code>. */
public class RootChaynsCall<T> {
    private int action;
    private T value;

    public RootChaynsCall(int action, T value) {
        this.action = action;
        this.value = value;
    }

    public T getValue() {
        return value;
    }
}
