package com.Renrivo.android.slitte.utils.callbacks;

/** A notice without a value (a sound finished, a toast closed...). */
public interface ICallback {
    void callback();
}
