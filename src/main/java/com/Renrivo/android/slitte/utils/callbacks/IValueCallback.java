package com.Renrivo.android.slitte.utils.callbacks;

/** Hands one result to the waiting caller. */
public interface IValueCallback<T> {
    void callback(T value);
}
