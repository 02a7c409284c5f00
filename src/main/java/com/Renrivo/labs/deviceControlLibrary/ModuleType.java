package com.renrivo.labs.deviceControlLibrary;

import com.google.gson.annotations.SerializedName;

/** The device families; a command names its module by this type (in JSON by its number). */
public enum ModuleType {
    @SerializedName("0") Omni(0),
    @SerializedName("1") PsLock(1),
    @SerializedName("2") VanMoof(2),
    @SerializedName("3") ViansLock(3),
    @SerializedName("4") ExtremeLineHeater(4),
    @SerializedName("10") AllDevices(10);

    private final int numVal;

    ModuleType(int numVal) {
        this.numVal = numVal;
    }

    public int getNumVal() {
        return numVal;
    }
}
