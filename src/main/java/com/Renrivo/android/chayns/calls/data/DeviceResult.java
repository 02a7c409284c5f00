package com.Renrivo.android.chayns.calls.data;

/** A device call's progress as answered to the page: its progress type, data and error. */
public class DeviceResult {
    private int progressType;
    private Object data;
    private String error;

    public DeviceResult(int progressType, Object data, String error) {
        this.progressType = progressType;
        this.data = data;
        this.error = error;
    }
}
