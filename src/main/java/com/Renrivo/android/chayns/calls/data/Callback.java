package com.Renrivo.android.chayns.calls.data;

/** Receives the answer of a native call (or an error report) for the page. */
public interface Callback<T> {
    void callback(T value);
}
