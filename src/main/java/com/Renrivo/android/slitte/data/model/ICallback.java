package com.Renrivo.android.slitte.data.model;

/** Tells whether a request (e.g. for permissions) succeeded. */
public interface ICallback {
    void callback(boolean success);
}
