package com.Renrivo.android.chayns.calls.data;

/** What a page asks a device to do. */
public class DeviceActions {
    private boolean unlock;
    private boolean lock;
    private boolean getState;
    private boolean disconnect;
}
